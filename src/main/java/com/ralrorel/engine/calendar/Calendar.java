/*
 * Represents one device calendar as a copy of its provider row plus its events keyed by event ID,
 * exposed through the Resource interface. The factories first write a calendar into the system
 * provider and then load its events. Each event gets its reminders and attendees either from maps
 * the caller prefetched or from per-event queries. CreateEvent merges an incoming event into this
 * calendar: it updates an equivalent existing event or writes a new one, and while the engine is
 * restoring it replaces equivalent recurring events. Equality and hashing cover a fixed list of
 * calendar columns plus the events in key order, and a Builder assembles instances from single
 * column values.
 */
package com.ralrorel.engine.calendar;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.ralrorel.account.AccountHelper;
import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.CalendarTools;
import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeEngineObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Calendar implements Resource {
    /**
     * Columns compared by equals and hashed by hashCode, in this order; any other column in mData,
     * such as _ID, takes no part, so two calendars with different IDs but equal listed values and
     * events compare equal.
     */
    private static final List<String> VALUE_FIELDS = Arrays.asList(CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.DIRTY, CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.VISIBLE, CalendarContract.Calendars.SYNC_EVENTS,
            CalendarContract.Calendars.CALENDAR_LOCATION, CalendarContract.Calendars.CALENDAR_TIME_ZONE,
            CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.CAN_ORGANIZER_RESPOND,
            CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, CalendarContract.Calendars.MAX_REMINDERS,
            CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, CalendarContract.Calendars.ALLOWED_REMINDERS
    );

    /**
     * Filled by injection on the first CreateEvent call that finds it null; only CreateEvent reads
     * it.
     */
    EngineServiceApi mEngineServiceHelper;

    /**
     * Own copy of the calendar row; the constructor copies its input, so later changes made by the
     * caller do not reach it.
     */
    private final ContentValues mData;

    /**
     * Events keyed by their string ID, so ordering is lexicographic: ID "10" sorts before "9".
     */
    private final SortedMap mEvents;

    /**
     * First tries to update an existing calendar under the given account. When CalendarTools
     * returns null, a Google account retries the whole call with the same account name but the
     * local account type, and any other account adds a new calendar. Events are then loaded with
     * no prefetched maps, so each event's reminders and attendees come from individual queries.
     */
    static Calendar newInstanceWithUpdate(Account theAccount, JSONObject theCalendarAsJSON) {
        ContentValues theCalendarValues = JSONTools.JSONToContentValues(theCalendarAsJSON);
        ContentValues theObject = CalendarTools.UpdateCalendar(theAccount, theCalendarValues);

        if (theObject == null) {
            if (AccountHelper.isGoogleAccount(theAccount)) {
                return newInstanceWithUpdate(new Account(theAccount.name, AccountHelper.getLocalAccountType()), theCalendarAsJSON);
            } else {
                theObject = CalendarTools.AddCalendar(theAccount, theCalendarValues);
            }
        }

        return newInstanceWithDependencyLoading(theObject, null, null);
    }

    /**
     * Pass null maps to query reminders and attendees per event, or maps from event ID to lists to
     * avoid one query per event.
     */
    public static Calendar newInstanceWithDependencyLoading(ContentValues theObject,
                                                            Map theEventIDToReminders, Map theEventIDToAttendees) {
        return new Calendar(theObject, getEvents(theObject, theEventIDToReminders, theEventIDToAttendees));
    }

    private static SortedMap getEvents(ContentValues calendar, Map eventIDToReminders,
                                       Map eventIDToAttendees) {
        // Selects this calendar's events, ordered by _ID, leaving out rows whose LAST_SYNCED is 1,
        // rows that have an ORIGINAL_ID, and rows flagged deleted.
        DatabaseTools.Cursor dbCursor = DatabaseTools.Query(CalendarContract.Events.CONTENT_URI, null,
                CalendarContract.Events.CALENDAR_ID
                        + " = " + calendar.getAsString(CalendarContract.Calendars._ID)
                        + " AND " + CalendarContract.Events.LAST_SYNCED + " != 1"
                        + " AND " + CalendarContract.Events.ORIGINAL_ID + " is null"
                        + " AND " + CalendarContract.Events.DELETED + " != 1",
                null, CalendarContract.Events._ID);
        SortedMap events = new TreeMap();
        
        try {
            while (dbCursor.MoveToNext()) {
                ContentValues contentValues = CalendarTools.GetEvent(dbCursor);
                Event event = Event.newInstance(contentValues, getReminders(contentValues,
                        eventIDToReminders), getAttendees(contentValues, eventIDToAttendees));
                events.put(event.GetID(), event);
            }
        } finally {
            // Closing in finally releases the cursor even when building an Event throws.
            dbCursor.Close();
        }
        return events;
    }

    private static List getReminders(ContentValues theObject, Map theEventIDToReminders) {
        List reminders;

        if (null != theEventIDToReminders) {
            reminders = (List) theEventIDToReminders.get(theObject.getAsString(CalendarContract.Events._ID));
            // With a prefetched map, a missing entry means the event has no reminders, so an empty
            // list is used instead of falling back to a query.
            if (reminders == null) {
                reminders = new ArrayList();
            }
        } else {
            // Without a prefetched map, reminders are read through CalendarTools for this one
            // event.
            reminders = CalendarTools.GetReminders(theObject);
        }

        return reminders;
    }

    private static List getAttendees(ContentValues theObject, Map theEventIDToAttendees) {
        List attendees;

        if (null != theEventIDToAttendees) {
            attendees = (List) theEventIDToAttendees.get(theObject.getAsString(CalendarContract.Events._ID));
            // Same rule as for reminders: no entry in a prefetched map means no attendees.
            if (attendees == null) {
                attendees = new ArrayList();
            }
        } else {
            attendees = CalendarTools.GetAttendees(theObject);
        }

        return attendees;
    }

    Calendar(ContentValues theObject, SortedMap theEvents) {
        // Both inputs are copied, so the Builder and the factories can keep or reuse their own
        // instances without affecting this calendar.
        mData = new ContentValues(theObject);
        mEvents = new TreeMap(theEvents);
    }

    public Account GetAccount() {
        return CalendarTools.GetAccount(mData);
    }

    @Override
    public String GetID() {
        return mData.getAsString(CalendarContract.Calendars._ID);
    }

    @Override
    public String GetDisplayName() {
        return mData.getAsString(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    @Override
    public String GetMetadata()
            throws JSONException {
        return JSONTools.ContentValuesToJSON(mData).toString();
    }

    /**
     * The cursor loads this calendar's own event map, not a copy of it.
     */
    public Cursor GetEvents() throws CursorOverTreeMapException {
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                return mEvents;
            }
        });
    }

    /**
     * Returns the ID of the event that now holds the data: an equivalent existing event when one
     * is found and kept, otherwise a newly written one.
     */
    public String CreateEvent(JSONObject theEventAsJSON) throws JSONException {
        // The helper is injected only on first use, so calendars built by the factories or the
        // Builder can be read without injection.
        if(mEngineServiceHelper == null) {
            AppContext.getAppComponent().inject(this);
        }
        Event newEvent = Event.newInstance(theEventAsJSON);

        for (Map.Entry<String, Event> stringEventEntry : ((SortedMap<String,Event>)mEvents).entrySet()) {
            Event existingEvent = stringEventEntry.getValue();
            // Only the first equivalent event in key order is handled; the loop ends by return or
            // by break.
            if (existingEvent.IsEquivalentEvent(newEvent.getData())) {
                try {
                    // While restoring, an equivalent recurring event is removed together with its
                    // reminders and attendees, and the event is then created anew
                    if (!TextUtils.isEmpty(existingEvent.getData().getAsString(CalendarContract.Events.RRULE))) {
                        NativeEngineObserver.EngineState state = mEngineServiceHelper.getEngine().getEngineState();

                        // A null state, or any state other than Restoring, keeps the existing
                        // recurring event and only updates it below.
                        if (state != null && NativeEngineObserver.EngineState.Value.Restoring.equals(state.Current)) {

                            // Order is event row, then its reminders, then its attendees, each
                            // taken from what the existing event loaded.
                            deleteEvent(existingEvent);

                            deleteReminders(existingEvent.getReminderData());

                            deleteAttendees(existingEvent.getAttendeeData());

                            // Break rather than return, so control falls through to write the
                            // event anew below.
                            break;
                        }
                    }
                } catch (EngineNullException e) {
                    // No engine: the existing event is updated below
                }

                // Only reminders and attendees are handed to Update; the new event's own columns
                // are not passed here.
                existingEvent.Update(newEvent.getReminderData(), newEvent.getAttendeeData());

                return existingEvent.GetID();
            }
        }

        // Reached when no equivalent event exists, or after one was removed during a restore; the
        // event is written under this calendar's row.
        return Event.newInstanceWithUpdate(mData, newEvent.getData(),
                newEvent.getReminders(), newEvent.getAttendees()).GetID();
    }

    /**
     * Deletes by _ID with a bound argument and notifies observers of the events URI only when at
     * least one row was removed.
     */
    private static void deleteEvent(Event existingEvent) {
        if (AppContext.getApplication().getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                BaseColumns._ID + "=?",
                new String[] {existingEvent.GetID()}) > 0) {
            AppContext.getApplication().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
        }
    }

    /**
     * Deletes every reminder row whose EVENT_ID matches that of the first list entry; an empty
     * list deletes nothing because there is no entry to take the ID from.
     */
    private static void deleteReminders(List eventReminders) {
        if (!eventReminders.isEmpty()) {
            ContentValues event = (ContentValues) eventReminders.get(0);
            if (AppContext.getApplication().getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI,
                    String.format("%s=%s", CalendarContract.Reminders.EVENT_ID, event.getAsString(CalendarContract.Reminders.EVENT_ID)),
                    null) > 0) {
                AppContext.getApplication().getContentResolver().notifyChange(CalendarContract.Reminders.CONTENT_URI, null);
            }
        }
    }

    private static void deleteAttendees(List eventAttendees) {
        if (!eventAttendees.isEmpty()) {
            ContentValues attendee = (ContentValues) eventAttendees.get(0);

            // The selection qualifies the column with the Attendees table name; as with reminders,
            // the event ID comes from the first attendee.
            if (AppContext.getApplication().getContentResolver().delete(CalendarContract.Attendees.CONTENT_URI,
                    String.format("Attendees.%s=%s",
                         CalendarContract.Attendees.EVENT_ID,
                         attendee.getAsString(CalendarContract.Attendees.EVENT_ID)),
                    null) > 0) {
                AppContext.getApplication().getContentResolver().notifyChange(CalendarContract.Attendees.CONTENT_URI, null);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar calendar = (Calendar) o;
        // Null-safe comparison: a column missing on both sides counts as equal, while one missing
        // and one present does not.
        for (String field : VALUE_FIELDS) {
            Object value = mData.get(field);
            Object otherValue = calendar.mData.get(field);
            if (!(value == otherValue || (value != null && value.equals(otherValue)))) {
                return false;
            }
        }

        // Events are compared as value lists in key order, so both maps must hold equal events in
        // the same ID order; the keys themselves are not compared.
        return new ArrayList(mEvents.values()).equals(new ArrayList(calendar.mEvents.values()));
    }

    @Override
    public int hashCode() {
        // Mixes the same columns as equals, in VALUE_FIELDS order, with multiplier 31 and silent
        // int wraparound. For example, if only the first two columns are set, with hashes 5 and 7,
        // the result goes 5, then 31*5+7=162, then 162 times 31 for each further null column.
        int result = 0;

        for (String field : VALUE_FIELDS) {
            Object value = mData.get(field);
            int valueHashCode = (value != null) ? value.hashCode() : 0;
            result = 31 * result + valueHashCode;
        }
        
        // The event list hash comes last, matching the list comparison in equals.
        result = 31 * result + new ArrayList(mEvents.values()).hashCode();
        
        return result;
    }

    @Override
    public String toString() {
        return "Calendar={" + GetID() + ":" + GetDisplayName() + "}";
    }

    /**
     * Collects calendar columns one setter at a time; each setter returns the builder for
     * chaining, and a setter called twice keeps the last value.
     */
    public static class Builder {
        private final ContentValues mData = new ContentValues();
        private final SortedMap mEvents;

        /**
         * The map is kept by reference here and copied by the Calendar constructor at build time.
         */
        public Builder(SortedMap theEvents) {
            mEvents = theEvents;
        }

        public Builder setAccountName(String theValue) {
            mData.put(CalendarContract.Calendars.ACCOUNT_NAME, theValue);
            return this;
        }

        public Builder setAccountType(String theValue) {
            mData.put(CalendarContract.Calendars.ACCOUNT_TYPE, theValue);
            return this;
        }

        public Builder setDirty(long theValue) {
            mData.put(CalendarContract.Calendars.DIRTY, theValue);
            return this;
        }

        public Builder setName(String theValue) {
            mData.put(CalendarContract.Calendars.NAME, theValue);
            return this;
        }

        public Builder setCalendarDisplayName(String theValue) {
            mData.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, theValue);
            return this;
        }

        public Builder setCalendarColor(int theValue) {
            mData.put(CalendarContract.Calendars.CALENDAR_COLOR, theValue);
            return this;
        }

        public Builder setCalendarAccessLevel(int theValue) {
            mData.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, theValue);
            return this;
        }

        public Builder setVisible(boolean theValue) {
            mData.put(CalendarContract.Calendars.VISIBLE, theValue);
            return this;
        }

        public Builder setSyncEvents(boolean theValue) {
            mData.put(CalendarContract.Calendars.SYNC_EVENTS, theValue);
            return this;
        }

        public Builder setCalendarLocation(String theValue) {
            mData.put(CalendarContract.Calendars.CALENDAR_LOCATION, theValue);
            return this;
        }

        public Builder setCalendarTimeZone(String theValue) {
            mData.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, theValue);
            return this;
        }

        public Builder setOwnerAccount(String theValue) {
            mData.put(CalendarContract.Calendars.OWNER_ACCOUNT, theValue);
            return this;
        }

        public Builder setCanOrganizerRespond(boolean theValue) {
            mData.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, theValue);
            return this;
        }

        public Builder setCanModifyTimeZone(boolean theValue) {
            mData.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, theValue);
            return this;
        }

        public Builder setMaxReminders(int theValue) {
            mData.put(CalendarContract.Calendars.MAX_REMINDERS, theValue);
            return this;
        }

        public Builder setCanPartiallyUpdate(boolean theValue) {
            mData.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, theValue);
            return this;
        }

        public Builder setAllowedReminders(String theValue) {
            mData.put(CalendarContract.Calendars.ALLOWED_REMINDERS, theValue);
            return this;
        }

        /**
         * The constructor copies both mData and the event map, so one builder can be changed and
         * built again without altering calendars built earlier.
         */
        public Calendar build() {
            return new Calendar(mData, mEvents);
        }
    }
}
