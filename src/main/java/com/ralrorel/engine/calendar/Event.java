/*
 * Holds one calendar event as a map of column values plus its reminders and attendees, and moves
 * it between JSON, the calendar store through CalendarTools, and in-memory copies.
 * newInstance(JSONObject) splits the "reminders" and "atendees" arrays into Reminder and Attendee
 * objects. newInstanceWithUpdate finds or adds the event, then attaches each reminder and attendee
 * to that row. GetMetadata reverses the JSON step. Equality looks only at a fixed field list plus
 * the reminder and attendee sets.
 */
package com.ralrorel.engine.calendar;

import android.content.ContentValues;
import android.provider.CalendarContract;

import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.CalendarTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Resource {

    /**
     * Columns that decide equals and hashCode. _ID is not among them, so two events that differ
     * only in id compare equal.
     */
    private static List VALUE_FIELDS = Arrays.asList(new String[]{"title", "description", "eventLocation", "eventColor", "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "duration", "eventTimezone", "eventEndTimezone", "allDay", "accessLevel", "availability", "hasAlarm", "hasExtendedProperties", "rrule", "rdate", "exrule", "exdate", "lastDate", "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers", "guestsCanSeeGuests", "organizer", "canInviteOthers"});

    /**
     * Column values of this event, held as a private copy of the map given to the constructor.
     */
    private final ContentValues mData;
    /**
     * Hold Reminder and Attendee objects; they are always mutable ArrayLists so Update can append
     * to them.
     */
    private final List mReminders;
    private final List mAttendees;

    /**
     * Both "reminders" and "atendees" must be present as arrays, or getJSONArray throws
     * JSONException before anything is built.
     */
    static Event newInstance(JSONObject obj) throws JSONException {
        JSONArray reminderArray = obj.getJSONArray("reminders");
        JSONArray attendeesArray = obj.getJSONArray("atendees");

        // The caller's JSONObject is changed here, so that only the remaining keys become the
        // event's values.
        obj.remove("reminders");
        obj.remove("atendees");

        ContentValues values = JSONTools.JSONToContentValues(obj);

        List reminders = new ArrayList(reminderArray.length());
        for(int i = 0; i < reminderArray.length(); ++i)
            reminders.add(Reminder.newInstance(JSONTools.JSONToContentValues(reminderArray.getJSONObject(i))));

        List attendees = new ArrayList(attendeesArray.length());
        for(int i = 0; i < attendeesArray.length(); ++i)
            attendees.add(Attendee.newInstance(JSONTools.JSONToContentValues(attendeesArray.getJSONObject(i))));

        return new Event(values, reminders, attendees);
    }

    /**
     * eventData is the row FindEvent or AddEvent returns, not the input, and AddEvent runs only
     * when FindEvent gives null. Each reminder and attendee is then added against that row. The
     * lists must hold Reminder and Attendee objects, or the casts in the loops throw
     * ClassCastException.
     */
    static Event newInstanceWithUpdate(ContentValues data, ContentValues calendarsData, List reminders, List attendees) {
        ContentValues eventData = CalendarTools.FindEvent(data, calendarsData);
        if (eventData == null)
            eventData = CalendarTools.AddEvent(data, calendarsData);

        List eventReminders = new ArrayList(reminders.size());
        for(Reminder reminder : (List<Reminder>)reminders)
            eventReminders.add(Reminder.newInstanceWithUpdate(reminder.getData(), eventData));

        List eventAttende = new ArrayList(attendees.size());
        for(Attendee attendee : (List<Attendee>)attendees)
            eventAttende.add(Attendee.newInstanceWithUpdate(attendee.getData(), eventData));

        return new Event(eventData, eventReminders, eventAttende);
    }

    public static Event newInstance(ContentValues data, List reminders, List attendees) {
        return new Event(data, reminders, attendees);
    }

    /**
     * The map and both lists are copied, so later changes to the caller's containers do not reach
     * this event. The Reminder and Attendee objects inside are shared.
     */
    Event(ContentValues data, List reminders, List attendees) {
        mData = new ContentValues(data);
        mReminders = new ArrayList(reminders);
        mAttendees = new ArrayList(attendees);
    }

    boolean IsEquivalentEvent(ContentValues data) {
        return CalendarTools.IsEquivalentEvents(mData, data);
    }
    
    /**
     * Adds only entries with no equivalent already held, so a second call with the same input adds
     * nothing. Elements here must be ContentValues, unlike the object lists the factories take.
     * Each new entry goes through newInstanceWithUpdate against this event's data before it is
     * stored.
     */
    public void Update(List reminders, List attendees) {
        for (ContentValues reminder : (List<ContentValues>)reminders) {
            if (CalendarTools.FindEquivalentReminder(reminder, mReminders) == null)
                mReminders.add(Reminder.newInstanceWithUpdate(reminder, mData));
        }

        for (ContentValues attendee : (List<ContentValues>)attendees) {
            if (CalendarTools.FindEquivalentAttendee(attendee, mAttendees) == null)
                mAttendees.add(Attendee.newInstanceWithUpdate(attendee, mData));
        }
    }

    public String GetID() {
        return mData.getAsString(CalendarContract.Events._ID);
    }

    public String GetDisplayName() {
        return mData.getAsString(CalendarContract.Events.TITLE);
    }

    /**
     * Built from the String hash of the full metadata, so a change to any column, id, reminder or
     * attendee normally changes the tag. Reordering reminders also changes it, although equals
     * ignores order.
     */
    public String GetModificationTag() throws JSONException {
        return String.valueOf(GetMetadata().hashCode());
    }

    /**
     * Nests reminders and attendees under the same "reminders" and "atendees" keys that
     * newInstance(JSONObject) expects.
     */
    public String GetMetadata() throws JSONException {
        List remindersArray = new ArrayList();
        for (Reminder reminder : (List<Reminder>)mReminders)
            remindersArray.add(reminder.GetMetadata());

        List attendeeArray = new ArrayList();
        for (Attendee attendee : (List<Attendee>)mAttendees)
            attendeeArray.add(attendee.GetMetadata());

        JSONObject obj = JSONTools.ContentValuesToJSON(mData);
        obj.put("reminders", new JSONArray(remindersArray));
        obj.put("atendees", new JSONArray(attendeeArray));

        return obj.toString();
    }

    /**
     * Returns the live map, not a copy. Writes through it change this event's equality and hash.
     */
    ContentValues getData() {
        return mData;
    }

    /**
     * Unwraps each held Reminder into its ContentValues, keeping list order.
     */
    List getReminderData() {
        List data = new ArrayList(mReminders.size());
        for (Reminder reminder : (List<Reminder>)mReminders)
            data.add(reminder.getData());
        return data;
    }

    List getAttendeeData() {
        List data = new ArrayList(mAttendees.size());
        for (Attendee attendee : (List<Attendee>)mAttendees)
            data.add(attendee.getData());
        return data;
    }

    /**
     * Read-only views that still show entries later added by Update.
     */
    public List getReminders() {
        return Collections.unmodifiableList(mReminders);
    }

    public List getAttendees() {
        return Collections.unmodifiableList(mAttendees);
    }

    /**
     * Compares only VALUE_FIELDS columns. Reminders and attendees are compared as sets, so order
     * and duplicates are ignored: [A, B] equals [B, A, A].
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;

        Event event = (Event) o;

        return ObjectUtils.compareContentValues(mData, event.mData, VALUE_FIELDS) &&
                new HashSet(mReminders).equals(new HashSet(event.mReminders)) &&
                new HashSet(mAttendees).equals(new HashSet(event.mAttendees));

    }

    /**
     * Mixes the same three parts that equals uses, so equal events get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = ObjectUtils.hashCodeFromContentValues(mData, VALUE_FIELDS);
        result = 31 * result + new HashSet(mReminders).hashCode();
        result = 31 * result + new HashSet(mAttendees).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mData=" + mData +
                ", mReminders=" + mReminders +
                ", mAttendees=" + mAttendees +
                '}';
    }

    /**
     * Starts with immutable empty lists. That works because build hands them to the constructor,
     * which copies them into ArrayLists.
     */
    public static class Builder {

        private final ContentValues mValues;
        private List mReminders;
        private List mAttendees;

        public Builder() {
            mValues = new ContentValues();
            mReminders = Collections.emptyList();
            mAttendees = Collections.emptyList();
        }

        public Builder setTitle(String title) {
            mValues.put("title", title);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put("description", description);
            return this;
        }

        public Builder  setEventLocation(String eventLocation) {
            mValues.put("eventLocation", eventLocation);
            return this;
        }

        public Builder setEventColor(long eventColor) {
            mValues.put("eventColor", eventColor);
            return this;
        }

        public Builder  setStatus(long eventStatus) {
            mValues.put("eventStatus", eventStatus);
            return this;
        }

        public Builder  setSelfAttendeeStatus(long selfAttendeeStatus) {
            mValues.put("selfAttendeeStatus", selfAttendeeStatus);
            return this;
        }

        public Builder setDstart(long dtstart) {
            mValues.put("dtstart", dtstart);
            return this;
        }

        public Builder setDtend(long dtend) {
            mValues.put("dtend", dtend);
            return this;
        }

        public Builder setDuration(String duration) {
            mValues.put("duration", duration);
            return this;
        }

        public Builder setEventTimezone(String eventTimezone) {
            mValues.put("eventTimezone", eventTimezone);
            return this;
        }

        public Builder setEventEndTimezone(String eventEndTimezone) {
            mValues.put("eventEndTimezone", eventEndTimezone);
            return this;
        }

        public Builder setAllDay(long allDay) {
            mValues.put("allDay", allDay);
            return this;
        }

        public Builder setAccessLevel(long accessLevel) {
            mValues.put("accessLevel", accessLevel);
            return this;
        }

        public Builder setAvailability(long availability) {
            mValues.put("availability", availability);
            return this;
        }

        public Builder setHasAlarm(long hasAlarm) {
            mValues.put("hasAlarm", hasAlarm);
            return this;
        }

        public Builder setHasExtendedProperties(long hasExtendedProperties) {
            mValues.put("hasExtendedProperties", hasExtendedProperties);
            return this;
        }

        public Builder setRrule(String rrule) {
            mValues.put("rrule", rrule);
            return this;
        }

        public Builder setRdate(String rdate) {
            mValues.put("rdate", rdate);
            return this;
        }

        public Builder setExrule(String exrule) {
            mValues.put("exrule", exrule);
            return this;
        }

        public Builder setExdate(String exdate) {
            mValues.put("exdate", exdate);
            return this;
        }

        public Builder setLastDate(long lastDate) {
            mValues.put("lastDate", lastDate);
            return this;
        }

        public Builder setHasAttendeeData(long hasAttendeeData) {
            mValues.put("hasAttendeeData", hasAttendeeData);
            return this;
        }

        public Builder setGuestsCanModify(long guestsCanModify) {
            mValues.put("guestsCanModify", guestsCanModify);
            return this;
        }

        public Builder setGuestsCanInviteOthers(long guestsCanInviteOthers) {
            mValues.put("guestsCanInviteOthers", guestsCanInviteOthers);
            return this;
        }

        public Builder setGuestsCanSeeGuests(long guestsCanSeeGuests) {
            mValues.put("guestsCanSeeGuests", guestsCanSeeGuests);
            return this;
        }

        public Builder setOrganizer(String organizer) {
            mValues.put("organizer", organizer);
            return this;
        }

        /**
         * Keeps the caller's list as is. It is copied only at build, so changes made before build
         * are included.
         */
        public Builder setReminders(List reminders) {
            mReminders = reminders;
            return this;
        }

        public Builder setAttendees(List attendees) {
            mAttendees = attendees;
            return this;
        }

        public Event build() {
            return new Event(mValues, mReminders, mAttendees);
        }

    }

}
