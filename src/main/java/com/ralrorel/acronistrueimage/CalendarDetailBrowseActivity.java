/*
 * Shows one calendar's details in a CalendarDetailFragment, filled from the calendar_name and
 * calendar_detail extras of the starting intent. It restores the calendars item when the restore
 * action fires. Both extras are required, and they are copied into the fragment's arguments under
 * the same keys.
 */
package com.ralrorel.acronistrueimage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.browse.fragments.CalendarDetailFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;
import com.ralrorel.engine.ProviderItem;

import pt.ptempresas.cloudbackup.R;

/**
 * Activity which shows a {@link CalendarDetailFragment}.
 * Extends from {@link DetailRecoverActivity}.
 */
public class CalendarDetailBrowseActivity extends DetailRecoverActivity implements ClickAction {
    private String calendarName;
    private String calendarDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setRestoreClickListener(new ClickActionListener(this));

        // get intent extras for event: name & detail
        final Intent intent = getIntent();
        // If either extra is missing, onCreate throws IllegalArgumentException, so a caller must
        // put both.
        if (!intent.hasExtra("calendar_name") || !intent.hasExtra("calendar_detail")) {
            throw new IllegalArgumentException(
                    "Extra calendar_name and calendar_detail must be set!");
        }
        calendarName = intent.getStringExtra("calendar_name");
        calendarDetail = intent.getStringExtra("calendar_detail");

        // A fixed title, not taken from a string resource.
        super.setTitle("Calendar");
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            // The Up button closes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Initialize fragment views.
     */
    private void initViews() {
        // Uses the platform FragmentManager rather than the support one, and replaces whatever is
        // in content_frame.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // create New Fragment
        Bundle args = new Bundle();
        args.putString("calendar_name", calendarName);
        args.putString("calendar_detail", calendarDetail);

        Fragment newFragment = new CalendarDetailFragment();
        newFragment.setArguments(args);

        fragmentTransaction.replace(R.id.content_frame, newFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActionTriggered() {
        restoreItem(ProviderItem.CALENDARS);
    }
}
