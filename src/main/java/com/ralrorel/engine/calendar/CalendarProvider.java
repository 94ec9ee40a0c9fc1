/*
 * Lists the device's calendar sources, one per account, as a cursor over a map keyed by source ID.
 * The first load made while the calendar permission is held reads every reminder and attendee row
 * once into maps keyed by event ID. It hands both maps to CalendarTools, which groups calendars by
 * account, and wraps each group in a CalendarSource. The result is cached in TheSources and
 * returned on later loads, so provider changes made after that are not seen by this instance.
 */
package com.ralrorel.engine.calendar;

import android.accounts.Account;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.ResourceProvider;
import com.ralrorel.engine.tools.CalendarTools;
import com.ralrorel.engine.tools.DatabaseTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;
import com.ralrorel.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class CalendarProvider implements ResourceProvider {
    private static final String LOG_TAG = CalendarProvider.class.getName();
    
    /**
     * Null until the first permitted load; after that, the cached map every load returns.
     */
    private SortedMap TheSources = null;
    private Map remindersByCalendar;
    private Map attendeesByCalendar;

    public Cursor GetSources() throws CursorOverTreeMapException {
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                // Without permission an empty map is returned and nothing is cached, so a load
                // after permission is granted still reads the provider.
                return PermissionUtil.hasPermission(ProviderItem.CALENDARS, false) ?
                        GetSourcesInternal() : new TreeMap();
            }
        });
    }

    public CalendarSource CreateSource(JSONObject theSourceAsJSON) {
        return new CalendarSource(theSourceAsJSON);
    }

    public static String GetID() {
        return ProviderItem.CALENDARS.name();
    }

    private SortedMap GetSourcesInternal() {
        SortedMap calendars;
        if (TheSources == null) {
            // Both maps must be filled before GetCalendars, which receives them so that events
            // need no per-event reminder or attendee query.
            enumerateReminders();
            enumerateAttendees();
            calendars = TheSources = new TreeMap();
            for (Map.Entry entry : (Set<Map.Entry>) CalendarTools.GetCalendars(remindersByCalendar, attendeesByCalendar).entrySet()) {
                CalendarSource source = new CalendarSource((Account) entry.getKey(), (List) entry.getValue());
                TheSources.put(source.GetID(), source);
            }
        } else {
            calendars = TheSources;
        }
        return calendars;
    }

    private void enumerateReminders() {
        DatabaseTools.Cursor dbCursor = DatabaseTools.Query(CalendarContract.Reminders.CONTENT_URI, null, null, null, BaseColumns._ID);
        remindersByCalendar = new HashMap();
        try {
            while (dbCursor.MoveToNext()) {
                String eventID = dbCursor.GetString(CalendarContract.Reminders.EVENT_ID);
                // Rows are grouped by EVENT_ID in _ID order, so each list keeps the provider's row
                // order; events without reminders get no key.
                List remindersList = (List) remindersByCalendar.get(eventID);
                if (remindersList == null) {
                    remindersList = new ArrayList();
                    remindersByCalendar.put(eventID, remindersList);
                }
                Reminder newReminder = Reminder.newInstance(CalendarTools.GetReminder(dbCursor));
                remindersList.add(newReminder);
            }
        } finally {
            dbCursor.Close();
        }
    }

    private void enumerateAttendees() {
        DatabaseTools.Cursor dbCursor = DatabaseTools.Query(CalendarContract.Attendees.CONTENT_URI, null, null, null, BaseColumns._ID);
        attendeesByCalendar = new HashMap();
        try {
            while (dbCursor.MoveToNext()) {
                String eventID = dbCursor.GetString(CalendarContract.Attendees.EVENT_ID);
                List attendeesList = (List) attendeesByCalendar.get(eventID);
                if (attendeesList == null) {
                    attendeesList = new ArrayList();
                    attendeesByCalendar.put(eventID, attendeesList);
                }
                // Same grouping as reminders; an event with no attendee rows has no key, which
                // Calendar reads as an empty list.
                attendeesList.add(Attendee.newInstance(CalendarTools.GetAttendee(dbCursor)));
            }
        } finally {
            dbCursor.Close();
        }
    }
}
