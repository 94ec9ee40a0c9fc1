/*
 * Wraps one reminder's column values, built from minutes and method, from a ready map, or by
 * adding it to an event through CalendarTools. Equality and hashing use only minutes and method,
 * so the same reminder saved under different ids compares equal. That is what Event's set
 * comparison relies on.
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

public class Reminder {

    private static final List VALUE_FIELDS = Arrays.asList(new String[]{"minutes", "method"});

    private final ContentValues mData;

    public static Reminder newInstance(long minutes, long method) {
        ContentValues data = new ContentValues();
        data.put("minutes", minutes);
        data.put("method", method);
        return new Reminder(data);
    }

    public static Reminder newInstance(ContentValues data) {
        return new Reminder(data);
    }

    /**
     * Stores the map AddReminder returns rather than the input, so the reminder reflects what was
     * added for this event.
     */
    static Reminder newInstanceWithUpdate(ContentValues data, ContentValues eventData) {
        ContentValues reminderData = CalendarTools.AddReminder(eventData, data);
        return new Reminder(reminderData);
    }

    /**
     * Keeps the given map itself without copying, so later changes by the caller show up here.
     */
    private Reminder(ContentValues data) {
        mData = data;
    }

    public boolean IsEquivalentReminder(ContentValues data) {
        return CalendarTools.IsEquivalentReminders(mData, data);
    }

    public JSONObject GetMetadata() throws JSONException {
        return JSONTools.ContentValuesToJSON(mData);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Reminder && ObjectUtils.compareContentValues(mData, ((Reminder) o).mData, VALUE_FIELDS);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeFromContentValues(mData, VALUE_FIELDS);
    }

    ContentValues getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "Reminder{" +
                "mData=" + mData +
                '}';
    }
}
