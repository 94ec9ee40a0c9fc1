/*
 * Holds one account and its calendars keyed by calendar ID, exposes them as a cursor, and writes
 * new calendars under that account.
 */
package com.ralrorel.engine.calendar;

import android.accounts.Account;

import com.ralrorel.engine.Cursor;
import com.ralrorel.engine.CursorOverTreeMap;
import com.ralrorel.engine.Resource;
import com.ralrorel.engine.tools.AccountTools;
import com.ralrorel.engine.tools.JSONTools;
import com.ralrorel.exceptions.CursorOverTreeMapException;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSource implements Resource {
    private static final String LOG_TAG = CalendarSource.class.getName();

    /**
     * Keyed by Calendar.GetID, so the order is lexicographic by ID string.
     */
    private SortedMap TheCalendars = null;
    private Account TheAccount = null;

    public CalendarSource(Account theAccount, List theCalendars) {
        TheAccount = theAccount;
        TheCalendars = CreateMap(theCalendars);
    } 

    /**
     * An account from JSON that does not exist on the device is replaced by the default account; a
     * source built this way starts with no calendars.
     */
    public CalendarSource(JSONObject theSourceAsJSON) {
        Account list = JSONTools.ExtractAccount(theSourceAsJSON, AccountTools.GetDefaultAccount());
        if (!AccountTools.IsExist(list)) {
            list = AccountTools.GetDefaultAccount();
        }
        TheAccount = list;
        TheCalendars = CreateMap(null);
    }

    @Override
    public String GetID() {
        // The ID is the account's string form, so two sources for the same account share one ID.
        return TheAccount.toString();
    }

    @Override
    public String GetDisplayName() {
        return TheAccount.name;
    }

    @Override
    public String GetModificationTag() {
        return "";
    }

    @Override
    public String GetMetadata()
            throws JSONException {
        JSONObject theSourceAsJSON = new JSONObject();
        JSONTools.PackAccount(theSourceAsJSON, TheAccount);
        return theSourceAsJSON.toString();
    }

    public Cursor GetCalendars() throws CursorOverTreeMapException {
        return new CursorOverTreeMap(new CursorOverTreeMap.ItemProvider() {
            @Override
            public SortedMap Load() {
                return TheCalendars;
            }
        });
    }

    /**
     * Delegates to Calendar.newInstanceWithUpdate, which may store the calendar under the local
     * account type when this is a Google account and no update matches.
     */
    public Calendar CreateCalendar(JSONObject theCalendarAsJSON) {
        return Calendar.newInstanceWithUpdate(TheAccount, theCalendarAsJSON);
    }


    private SortedMap CreateMap(List theCalendars) {
        SortedMap calendars = new TreeMap();

        // A null list yields an empty map; with duplicate IDs the last calendar wins.
        for (int i = 0; theCalendars != null && i < theCalendars.size(); ++i) {
            Calendar calendar = (Calendar) theCalendars.get(i);
            calendars.put(calendar.GetID(), calendar);
        }

        return calendars;
    }
}
