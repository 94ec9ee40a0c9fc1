/*
 * Lists the calendars of the device browser that SelectBrowseActivity sets up, and requests a
 * restore of calendars when the restore action fires.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.browse.fragments.CalendarListFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;

import pt.ptempresas.cloudbackup.R;

/**
 * Activity which shows the {@link CalendarListFragment}.
 * Extends from {@link SelectBrowseActivity}.
 */
public class CalendarBrowseActivity extends SelectBrowseActivity implements ClickAction {
    private CalendarListFragment calendarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no device browser nothing is shown, no restore listener is set and calendarFragment
        // stays null.
        if(deviceBrowser != null) {
            setTitle(getResources().getString(R.string.calendars));
            setRestoreClickListener(new ClickActionListener(this));
            initListFragment();
            // Must follow initListFragment, which assigns calendarFragment.
            setSelectionHost(calendarFragment);
        }
    }

    @Override
    public void onActionTriggered() {
        requestRestore(RestoreItemType.CALENDARS);
    }

    private void initListFragment() {
        calendarFragment = new CalendarListFragment();
        replaceContent(calendarFragment);
    }
}
