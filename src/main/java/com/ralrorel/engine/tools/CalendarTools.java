/*
 * Reads and writes calendars, events, reminders and attendees through the Android calendar
 * provider, moving each row as ContentValues. Read methods walk a DatabaseTools cursor and copy
 * chosen columns with the matching Get* helper, then optionally wrap the values in engine objects.
 * Write methods change the caller's ContentValues in place: they set the parent key, drop _ID,
 * insert, and store the new id back. A parent must therefore be inserted before its children,
 * because AddEvent, AddReminder and AddAttendee read the parent's _ID. Equivalence checks compare
 * the string forms of selected columns and ignore ids.
 */
package com.ralrorel.engine.tools;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.engine.calendar.Attendee;
import com.ralrorel.engine.calendar.Calendar;
import com.ralrorel.engine.calendar.Reminder;
import com.ralrorel.engine.tools.DatabaseTools.Check;
import com.ralrorel.engine.tools.DatabaseTools.Cursor;
import com.ralrorel.engine.tools.DatabaseTools.Save;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarTools
{
    //  Read Attempts
    public static Map GetCalendars (Map NewAccounts, Map SourcesMap)
    {
        // Calendars grouped by their Account; the first calendar seen for an account creates its
        // list.
        Map _Calendars = new HashMap ();

        // Skips deleted and hidden calendars; ordering by _ID keeps each account's list in
        // ascending id order.
        Cursor cursor = DatabaseTools.Query (Calendars.CONTENT_URI, null, Calendars.DELETED + " != 1 AND " + Calendars.VISIBLE + " = 1", null, Calendars._ID);

        try
        {
            while (cursor.MoveToNext ())
            {
                // The row's values and both maps go to the Calendar factory unchanged; the account
                // used for grouping comes from the built Calendar, not straight from the row.
                Calendar calendar = Calendar.newInstanceWithDependencyLoading (GetCalendar (cursor), NewAccounts, SourcesMap);
                Account account = calendar.GetAccount ();
                if (!_Calendars.containsKey (account))
                    _Calendars.put (account, new ArrayList ());
                ((List) _Calendars.get (account)).add (calendar);
            }
        }
        finally
        {
            // Runs even when building a Calendar throws, so the cursor is always released.
            cursor.Close ();
        }

        return _Calendars;
    }

    /**
     * Copies the current cursor row without moving it. _ID is the only column requested with
     * Check.ThrowIfNotPresent; every other column uses Check.IfPresent.
     */
    public static ContentValues GetCalendar (Cursor cursor)
    {
        ContentValues values = new ContentValues ();
        cursor.Put (Calendars._ID, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Calendars.ACCOUNT_NAME, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.ACCOUNT_TYPE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.DIRTY, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Calendars.NAME, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.CALENDAR_DISPLAY_NAME, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.CALENDAR_COLOR, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.CALENDAR_ACCESS_LEVEL, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.VISIBLE, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.SYNC_EVENTS, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.CALENDAR_LOCATION, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.CALENDAR_TIME_ZONE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.OWNER_ACCOUNT, values, Check.IfPresent, Save.AsString);
        cursor.Put (Calendars.CAN_ORGANIZER_RESPOND, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.CAN_MODIFY_TIME_ZONE, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.MAX_REMINDERS, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.CAN_PARTIALLY_UPDATE, values, Check.IfPresent, Save.AsInt);
        cursor.Put (Calendars.ALLOWED_REMINDERS, values, Check.IfPresent, Save.AsString);
        return values;
    }
    //  Write Attempts
    public static ContentValues AddCalendar (Account account, ContentValues calendar)
    {
        // Stamps the target account and marks the row dirty. The passed calendar object is changed
        // and keeps these values after the call.
        calendar.put (Calendars.ACCOUNT_TYPE, account.type);
        calendar.put (Calendars.ACCOUNT_NAME, account.name);
        calendar.put (Calendars.DIRTY, 1);
        // Dropping _ID lets the provider assign a new id instead of reusing the source row's id.
        calendar.remove (Calendars._ID);
        // The insert goes through the sync-adapter URI, which carries the caller-is-sync-adapter
        // flag and the account; the calendar provider only lets sync adapters create calendars.
        Uri uri = asSyncAdapter (Calendars.CONTENT_URI, account.name, account.type);
        Uri insertUri = AppContext.getApplication ().getContentResolver ().insert (uri, calendar);
        // The new row id is the last path segment of the URI returned by insert.
        long id = ContentUris.parseId (insertUri);
        AppContext.getApplication ().getContentResolver ().notifyChange (uri, null);
        // Re-reads the stored row so the result holds the provider's defaults, not just what was
        // sent; the id is a long, so no selection args are needed.
        Cursor cursor = DatabaseTools.Query (Calendars.CONTENT_URI, null, Calendars._ID + " = " + String.valueOf (id), null, Calendars._ID);
        try
        {
            if (cursor.MoveToNext ())
            {
                return GetCalendar (cursor);
            }
            // Thrown inside the try, so the finally block still closes the cursor.
            throw new RuntimeException (String.format ("Cannot find inserted calendar by id: %d", id));
        }
        finally
        {
            cursor.Close ();
        }
    }

    /**
     * Rows are matched by account type, account name and display name. Every calendar in the
     * account with that display name is updated, and null is returned when none matched.
     */
    public static ContentValues UpdateCalendar (Account account, ContentValues calendar)
    {
        ContentValues result = null;
        calendar.put (Calendars.ACCOUNT_TYPE, account.type);
        calendar.put (Calendars.ACCOUNT_NAME, account.name);
        calendar.put (Calendars.DIRTY, 1);
        // _ID is removed so the update cannot rewrite primary keys; the where clause alone picks
        // the rows.
        calendar.remove (Calendars._ID);
        Uri uri = asSyncAdapter (Calendars.CONTENT_URI, account.name, account.type);
        String whereClause = Calendars.ACCOUNT_TYPE + " = ? AND " + Calendars.ACCOUNT_NAME + " = ? AND " + Calendars.CALENDAR_DISPLAY_NAME + " = ?";
        String[] whereArgs = new String[]{account.type, account.name, calendar.getAsString (Calendars.CALENDAR_DISPLAY_NAME)};
        int updatedCount = AppContext.getApplication ().getContentResolver ().update (uri, calendar, whereClause, whereArgs);
        if (updatedCount > 0)
        {
            // Reuses the same clause and args to read back the updated row; with no sort order,
            // MoveToFirst takes whichever match the provider returns first.
            Cursor cursor = DatabaseTools.Query (Calendars.CONTENT_URI, null, whereClause, whereArgs, null);
            try
            {
                if (cursor.MoveToFirst ())
                {
                    result = GetCalendar (cursor);
                }
            }
            finally
            {
                cursor.Close ();
            }
        }
        return result;
    }
    //  Read Attempts
    public static ContentValues GetEvent (Cursor cursor)
    {
        ContentValues values = new ContentValues ();
        cursor.Put (Events._ID, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Events.CALENDAR_ID, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.TITLE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.DESCRIPTION, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EVENT_LOCATION, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EVENT_COLOR, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.STATUS, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.SELF_ATTENDEE_STATUS, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.DTSTART, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.DTEND, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.DURATION, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EVENT_TIMEZONE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EVENT_END_TIMEZONE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.ALL_DAY, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.ACCESS_LEVEL, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.AVAILABILITY, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.HAS_ALARM, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.HAS_EXTENDED_PROPERTIES, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.RRULE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.RDATE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EXRULE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.EXDATE, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.LAST_DATE, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.HAS_ATTENDEE_DATA, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.GUESTS_CAN_MODIFY, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.GUESTS_CAN_INVITE_OTHERS, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.GUESTS_CAN_SEE_GUESTS, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Events.ORGANIZER, values, Check.IfPresent, Save.AsString);
        cursor.Put (Events.CAN_INVITE_OTHERS, values, Check.IfPresent, Save.AsLong);
        return values;
    }

    /**
     * Compares 27 columns and stops at the first difference. _ID and CALENDAR_ID are left out, so
     * a copy of an event in another calendar still counts as equivalent.
     */
    public static boolean IsEquivalentEvents (ContentValues event1, ContentValues event2)
    {
        return
                IsEquivalentValues (event1, event2, Events.TITLE) &&
                IsEquivalentValues (event1, event2, Events.DESCRIPTION) &&
                IsEquivalentValues (event1, event2, Events.EVENT_LOCATION) &&
                IsEquivalentValues (event1, event2, Events.EVENT_COLOR) &&
                IsEquivalentValues (event1, event2, Events.STATUS) &&
                IsEquivalentValues (event1, event2, Events.SELF_ATTENDEE_STATUS) &&
                IsEquivalentValues (event1, event2, Events.DTSTART) &&
                IsEquivalentValues (event1, event2, Events.DTEND) &&
                IsEquivalentValues (event1, event2, Events.DURATION) &&
                IsEquivalentValues (event1, event2, Events.EVENT_TIMEZONE) &&
                IsEquivalentValues (event1, event2, Events.EVENT_END_TIMEZONE) &&
                IsEquivalentValues (event1, event2, Events.ALL_DAY) &&
                IsEquivalentValues (event1, event2, Events.ACCESS_LEVEL) &&
                IsEquivalentValues (event1, event2, Events.AVAILABILITY) &&
                IsEquivalentValues (event1, event2, Events.HAS_ALARM) &&
                IsEquivalentValues (event1, event2, Events.HAS_EXTENDED_PROPERTIES) &&
                IsEquivalentValues (event1, event2, Events.RRULE) &&
                IsEquivalentValues (event1, event2, Events.RDATE) &&
                IsEquivalentValues (event1, event2, Events.EXRULE) &&
                IsEquivalentValues (event1, event2, Events.EXDATE) &&
                IsEquivalentValues (event1, event2, Events.LAST_DATE) &&
                IsEquivalentValues (event1, event2, Events.HAS_ATTENDEE_DATA) &&
                IsEquivalentValues (event1, event2, Events.GUESTS_CAN_MODIFY) &&
                IsEquivalentValues (event1, event2, Events.GUESTS_CAN_INVITE_OTHERS) &&
                IsEquivalentValues (event1, event2, Events.GUESTS_CAN_SEE_GUESTS) &&
                IsEquivalentValues (event1, event2, Events.ORGANIZER) &&
                IsEquivalentValues (event1, event2, Events.CAN_INVITE_OTHERS);
    }

    /**
     * Scans the calendar's events in ascending _ID order and returns the first equivalent one, or
     * null. The filter keeps only rows with no original_id and not marked deleted, so recurrence
     * exceptions and deleted rows never match.
     */
    public static ContentValues FindEvent (ContentValues calendar, ContentValues event)
    {
        Cursor cursor = DatabaseTools.Query (Events.CONTENT_URI, null, Events.CALENDAR_ID + " = " + calendar.getAsString (Calendars._ID) + " AND original_id is null AND deleted != 1", null, Events._ID);
        try
        {
            while (cursor.MoveToNext ())
            {
                ContentValues sourceEvent = GetEvent (cursor);
                if (IsEquivalentEvents (sourceEvent, event))
                {
                    return sourceEvent;
                }
            }
        }
        finally
        {
            cursor.Close ();
        }
        return null;
    }
    //  Write Attempts
    public static ContentValues AddEvent (ContentValues calendar, ContentValues event)
    {
        // The new event belongs to the calendar given by its _ID, so that calendar must already
        // exist in the provider.
        event.put (Events.CALENDAR_ID, calendar.getAsLong(Calendars._ID));
        event.remove (Events._ID);
        // When both DTEND and DURATION are present, DURATION is kept, so the inserted row carries
        // only one of the two.
        if (event.containsKey (Events.DTEND) && event.containsKey (Events.DURATION))
        {
            event.remove (Events.DTEND);
        }
        // A plain insert: there is no sync-adapter URI and no notifyChange call, unlike
        // AddCalendar and AddReminder.
        Uri uri = AppContext.getApplication ().getContentResolver ().insert (Events.CONTENT_URI, event);
        long id = ContentUris.parseId (uri);
        // The same object, now holding the provider id, is returned so reminders and attendees can
        // refer to it.
        event.put (Events._ID, id);
        return event;
    }
    //  Read Attempts
    public static List GetReminders (ContentValues sourceEvent)
    {
        // Reminders of one event in ascending _ID order; an event with none gives an empty list.
        Cursor cursor = DatabaseTools.Query (Reminders.CONTENT_URI, null, Reminders.EVENT_ID + " = " + sourceEvent.getAsString (Events._ID), null, Reminders._ID);
        List list = new ArrayList ();
        try
        {
            while (cursor.MoveToNext ())
            {
                list.add (Reminder.newInstance (GetReminder (cursor)));
            }
        }
        finally
        {
            cursor.Close ();
        }
        return list;
    }

    /**
     * Reads one reminder row; only _ID is requested with Check.ThrowIfNotPresent.
     */
    public static ContentValues GetReminder (Cursor cursor)
    {
        ContentValues values = new ContentValues ();
        cursor.Put (Reminders._ID, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Reminders.EVENT_ID, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Reminders.MINUTES, values, Check.IfPresent, Save.AsLong);
        cursor.Put (Reminders.METHOD, values, Check.IfPresent, Save.AsLong);
        return values;
    }

    //  Write Attempts
    public static ContentValues AddReminder (ContentValues event, ContentValues reminder)
    {
        // Takes the event's provider id, so AddEvent must run first; the reminder's old _ID is
        // dropped.
        reminder.put (Reminders.EVENT_ID, event.getAsLong(Events._ID));
        reminder.remove (Reminders._ID);
        try
        {
            Uri uri = AppContext.getApplication ().getContentResolver ().insert (Reminders.CONTENT_URI, reminder);
            AppContext.getApplication ().getContentResolver ().notifyChange (Reminders.CONTENT_URI, null);
            reminder.put (Reminders._ID, ContentUris.parseId (uri));
            return reminder;
        }
        catch (Exception e)
        {
            // Logs and rethrows the same exception. Java's precise rethrow allows this without a
            // throws clause because the try block throws only unchecked exceptions.
            LogUtils.e (LOG_TAG, String.format ("Failed to create the Reminder: %s", e.getMessage ()), e);
            throw e;
        }
    }
    /**
     * Only MINUTES and METHOD are compared. For example, two 15-minute reminders with the same
     * method match even if they belong to different events.
     */
    public static boolean IsEquivalentReminders (ContentValues reminder1, ContentValues reminder2)
    {
        return IsEquivalentValues (reminder1, reminder2, Reminders.MINUTES) && IsEquivalentValues (reminder1, reminder2, Reminders.METHOD);
    }

    /**
     * Returns the first reminder in list order that its own IsEquivalentReminder accepts, or null
     * for an empty list or no match.
     */
    public static Reminder FindEquivalentReminder (ContentValues inputReminder, List reminders)
    {
        Reminder equivalentReminder = null;
        for (Iterator iterator = reminders.iterator (); iterator.hasNext (); )
        {
            Reminder reminder = (Reminder) iterator.next ();
            if (reminder.IsEquivalentReminder (inputReminder))
            {
                equivalentReminder = reminder;
                break;
            }
        }
        return equivalentReminder;
    }

    //  Read Attempts
    public static List GetAttendees (ContentValues sourceEvent)
    {
        // Attendees of one event in ascending _ID order; an event with none gives an empty list.
        Cursor cursor = DatabaseTools.Query (Attendees.CONTENT_URI, null, Attendees.EVENT_ID + " = " + sourceEvent.getAsString (Events._ID), null, Attendees._ID);
        List list = new ArrayList ();
        try
        {
            while (cursor.MoveToNext ())
            {
                list.add (Attendee.newInstance (GetAttendee (cursor)));
            }
        }
        finally
        {
            cursor.Close ();
        }
        return list;
    }

    /**
     * EVENT_ID, relationship, type and status are requested with Check.ThrowIfNotPresent, while
     * name and email use Check.IfPresent.
     */
    public static ContentValues GetAttendee (Cursor cursor)
    {
        ContentValues values = new ContentValues ();
        cursor.Put (Attendees._ID, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Attendees.EVENT_ID, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Attendees.ATTENDEE_NAME, values, Check.IfPresent, Save.AsString);
        cursor.Put (Attendees.ATTENDEE_EMAIL, values, Check.IfPresent, Save.AsString);
        cursor.Put (Attendees.ATTENDEE_RELATIONSHIP, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Attendees.ATTENDEE_TYPE, values, Check.ThrowIfNotPresent, Save.AsLong);
        cursor.Put (Attendees.ATTENDEE_STATUS, values, Check.ThrowIfNotPresent, Save.AsLong);
        return values;
    }
    //  Write Attempts
    public static ContentValues AddAttendee (ContentValues event, ContentValues attendee)
    {
        // Takes the event's provider id, so AddEvent must run first.
        attendee.put (Attendees.EVENT_ID, event.getAsLong(Events._ID));
        attendee.remove (Attendees._ID);
        try
        {
            Uri uri = AppContext.getApplication ().getContentResolver ().insert (Attendees.CONTENT_URI, attendee);
            AppContext.getApplication ().getContentResolver ().notifyChange (Attendees.CONTENT_URI, null);
            attendee.put (Attendees._ID, ContentUris.parseId (uri));
            return attendee;
        }
        catch (Exception e)
        {
            // Logs at debug level, while AddReminder logs its failure at error level, then
            // rethrows.
            LogUtils.d (LOG_TAG, String.format ("Failed to create the attendee: %s", e.getMessage ()), e);
            throw e;
        }
    }

    /**
     * Compares name, email, relationship, type and status; _ID and EVENT_ID are ignored, so the
     * same person on two events matches.
     */
    public static boolean IsEquivalentAttendees (ContentValues attendee1, ContentValues attendee2)
    {
        return
                IsEquivalentValues (attendee1, attendee2, Attendees.ATTENDEE_NAME) &&
                IsEquivalentValues (attendee1, attendee2, Attendees.ATTENDEE_EMAIL) &&
                IsEquivalentValues (attendee1, attendee2, Attendees.ATTENDEE_RELATIONSHIP) &&
                IsEquivalentValues (attendee1, attendee2, Attendees.ATTENDEE_TYPE) &&
                IsEquivalentValues (attendee1, attendee2, Attendees.ATTENDEE_STATUS);
    }
    /**
     * Returns the first attendee in list order that its IsFindEquivalentAttendee accepts, or null.
     */
    public static Attendee FindEquivalentAttendee (ContentValues inputAttendee, List attendees)
    {
        Attendee equivalentAttendee = null;
        for (Iterator iterator = attendees.iterator (); iterator.hasNext (); )
        {
            Attendee existTarget = (Attendee) iterator.next ();
            if (existTarget.IsFindEquivalentAttendee (inputAttendee))
            {
                equivalentAttendee = existTarget;
                break;
            }
        }
        return equivalentAttendee;
    }

    public static Account GetAccount (ContentValues inputProperties)
    {
        // Builds the account from the calendar's own account-name and account-type columns.
        return AccountTools.GetAccount (inputProperties, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE);
    }

    /**
     * Two null maps are equal, and a single null map is not. Values are compared as strings, so a
     * Long 5 and an Integer 5 both become "5" and match. A missing key and a key stored as null
     * both read as null, and TextUtils.equals treats two nulls as equal.
     */
    public static boolean IsEquivalentValues (ContentValues properties1, ContentValues properties2, String key)
    {
        if (properties1 == null && properties2 == null)
            return true;
        if (properties1 == null || properties2 == null)
            return false;
        return TextUtils.equals (properties1.getAsString (key), properties2.getAsString (key));
    }
    /**
     * Appends the sync-adapter flag set to "true", plus the account name and type, as query
     * parameters on the given URI.
     */
    private static Uri asSyncAdapter (Uri Url, String AccountName, String AccountType)
    {
        return Url.buildUpon ()
                  .appendQueryParameter (ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                  .appendQueryParameter (RawContacts.ACCOUNT_NAME, AccountName)
                  .appendQueryParameter (RawContacts.ACCOUNT_TYPE, AccountType).build ();
    }

    /**
     * Tag for the failure logs in AddReminder and AddAttendee. It is set when the class
     * initializes, before any static method runs.
     */
    private static final String LOG_TAG = CalendarTools.class.getName ();
}
