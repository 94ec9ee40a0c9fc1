/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar): calendars, events,
 * reminders and attendees. Adding or removing an event's reminders keeps the event's hasAlarm, and
 * adding or removing attendees its hasAttendeeData, as the device does.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Backs the calendar authority with one SQL table per URI for calendars, events, reminders and
 * attendees, each also with an item form; the device's instances, extended-properties and other
 * tables get no URI here.
 */
public class DeviceCalendar extends DeviceProvider {
    static final String AUTHORITY = CalendarContract.AUTHORITY;
    static final String[] TABLES = {null, "calendars", "events", "reminders", "attendees"};
    static final int ITEM = 100;

    public DeviceCalendar() {
        for (int i = 1; i < TABLES.length; i++) {
            matcher.addURI(AUTHORITY, TABLES[i], i);
            matcher.addURI(AUTHORITY, TABLES[i] + "/#", ITEM + i);
        }
    }

    @Override
    String[] schema() {
        // For an event given only a duration, the trigger sets lastDate to its dtstart, while the
        // device's provider adds the duration to the start; for recurring events the device works
        // lastDate out from the rule instead of keeping the caller's value.
        return new String[] {
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, _sync_id TEXT,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, name TEXT, calendar_displayName TEXT,"
                + " calendar_color INTEGER, calendar_access_level INTEGER NOT NULL DEFAULT 700, visible INTEGER NOT NULL DEFAULT 1,"
                + " sync_events INTEGER NOT NULL DEFAULT 1, calendar_location TEXT, calendar_timezone TEXT, ownerAccount TEXT,"
                + " canOrganizerRespond INTEGER NOT NULL DEFAULT 1, canModifyTimeZone INTEGER NOT NULL DEFAULT 1,"
                + " maxReminders INTEGER NOT NULL DEFAULT 5, canPartiallyUpdate INTEGER NOT NULL DEFAULT 0,"
                + " allowedReminders TEXT NOT NULL DEFAULT '0,1,2')",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, title TEXT, description TEXT,"
                + " eventLocation TEXT, eventColor INTEGER, eventStatus INTEGER, selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,"
                + " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT,"
                + " allDay INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL DEFAULT 0,"
                + " hasAlarm INTEGER NOT NULL DEFAULT 0, hasExtendedProperties INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT,"
                + " exrule TEXT, exdate TEXT, lastDate INTEGER, hasAttendeeData INTEGER NOT NULL DEFAULT 0,"
                + " guestsCanModify INTEGER NOT NULL DEFAULT 0, guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1,"
                + " guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, organizer TEXT, canInviteOthers INTEGER NOT NULL DEFAULT 1,"
                + " original_id INTEGER, lastSynced INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 1,"
                + " deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                + " minutes INTEGER NOT NULL DEFAULT -1, method INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, attendeeName TEXT,"
                + " attendeeEmail TEXT, attendeeRelationship INTEGER NOT NULL DEFAULT 0, attendeeType INTEGER NOT NULL DEFAULT 0,"
                + " attendeeStatus INTEGER NOT NULL DEFAULT 0)",
            // An event's last date: its end, or its start for one given a duration (recurring ones keep theirs).
            "CREATE TRIGGER events_last_date AFTER INSERT ON events WHEN NEW.lastDate IS NULL AND NEW.rrule IS NULL BEGIN"
                + " UPDATE events SET lastDate = COALESCE(NEW.dtend, NEW.dtstart) WHERE _id = NEW._id; END",
            "CREATE TRIGGER reminders_insert AFTER INSERT ON reminders BEGIN"
                + " UPDATE events SET hasAlarm = 1 WHERE _id = NEW.event_id; END",
            "CREATE TRIGGER reminders_delete AFTER DELETE ON reminders BEGIN"
                + " UPDATE events SET hasAlarm = EXISTS (SELECT 1 FROM reminders WHERE event_id = OLD.event_id) WHERE _id = OLD.event_id; END",
            "CREATE TRIGGER attendees_insert AFTER INSERT ON attendees BEGIN"
                + " UPDATE events SET hasAttendeeData = 1 WHERE _id = NEW.event_id; END",
            "CREATE TRIGGER attendees_delete AFTER DELETE ON attendees BEGIN"
                + " UPDATE events SET hasAttendeeData = EXISTS (SELECT 1 FROM attendees WHERE event_id = OLD.event_id) WHERE _id = OLD.event_id; END",
        };
    }

    String table(Uri uri) {
        return TABLES[match(uri) % ITEM];
    }

    /** The id of an item URI (calendars/5), else null. */
    String id(Uri uri) {
        return match(uri) > ITEM ? uri.getLastPathSegment() : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return select(table(uri), id(uri), projection, selection, args, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (id(uri) != null) throw new IllegalArgumentException("Cannot insert into " + uri);
        return insertInto(table(uri), uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return updateIn(table(uri), id(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return deleteFrom(table(uri), id(uri), selection, args);
    }
}
