/*
 * Holds one calendar attendee as ContentValues, created through newInstance, the Builder, or
 * newInstanceWithUpdate, which merges two value sets through CalendarTools. equals and hashCode
 * look only at the five keys in VALUE_FIELDS, so other keys never affect equality. GetMetadata
 * converts the whole map, including any extra keys, to JSON.
 */
package com.ralrorel.engine.calendar;

import android.content.ContentValues;

import com.ralrorel.engine.tools.CalendarTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.utils.ObjectUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee {

    public static Attendee newInstance(ContentValues data) {
        return new Attendee(data);
    }

    /**
     * Passes rhs before current to CalendarTools.AddAttendee and wraps the ContentValues that call
     * returns.
     */
    static Attendee newInstanceWithUpdate(ContentValues current, ContentValues rhs) {
        final ContentValues updated = CalendarTools.AddAttendee(rhs, current);
        return new Attendee(updated);
    }

    private final ContentValues mData;

    /**
     * Keeps the caller's ContentValues reference instead of copying it, so later changes made
     * through that reference show in this attendee.
     */
    Attendee(ContentValues data) {
        mData = data;
    }

    /**
     * The equivalence rule lives in CalendarTools and may differ from equals, which compares only
     * the VALUE_FIELDS keys.
     */
    public boolean IsFindEquivalentAttendee(ContentValues rhs) {
        return CalendarTools.IsEquivalentAttendees(mData, rhs);
    }

    public JSONObject GetMetadata() throws JSONException {
        return JSONTools.ContentValuesToJSON(mData);
    }

    @Override
    public boolean equals(Object o) {
        // Two attendees whose values differ only under a key outside VALUE_FIELDS compare equal.
        // hashCode uses the same list, which keeps the two methods consistent.
        return o == this
                || o instanceof Attendee && ObjectUtils.compareContentValues(mData, ((Attendee) o).mData, VALUE_FIELDS);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeFromContentValues(mData, VALUE_FIELDS);
    }

    /**
     * Returns the live map, so any change made to it alters this attendee and its equality.
     */
    ContentValues getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "Attendee{" +
                "mData=" + mData +
                '}';
    }

    private static final List VALUE_FIELDS = Arrays.asList(
            "attendeeName", "attendeeEmail", "attendeeRelationship", "attendeeType", "attendeeStatus"
    );

    public static class Builder {

        /**
         * build passes this same instance to the new Attendee. Setters called after build
         * therefore change attendees already built, and repeated builds share one map.
         */
        private final ContentValues mData = new ContentValues();

        public Builder setName(String name) {
            mData.put("attendeeName", name);

            return this;
        }

        public Builder setEmail(String email) {
            mData.put("attendeeEmail", email);

            return this;
        }

        /**
         * Stored as a Long under attendeeRelationship, which is one of the keys that equality
         * compares.
         */
        public Builder setRelationship(long relationship) {
            mData.put("attendeeRelationship", relationship);

            return this;
        }

        public Builder setType(long type) {
            mData.put("attendeeType", type);

            return this;
        }

        public Builder setStatus(long status) {
            mData.put("attendeeStatus", status);

            return this;
        }

        public Attendee build() {
            return new Attendee(mData);
        }
    }
}
