/*
 * Lists device calendars for browsing and for restore selection. When the activity is created, it
 * starts a CalendarBrowseAsyncTask over the inherited device browser. When finishBrowse delivers
 * the items, it wraps them in a CalendarListAdapter and reveals the host's select menu item.
 * Clicks on calendar rows either toggle selection in restore mode or open the detail screen, and
 * the task is cancelled in onDestroy.
 */
package com.ralrorel.browse.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrorel.acronistrueimage.CalendarBrowseActivity;
import com.ralrorel.acronistrueimage.CalendarDetailBrowseActivity;
import com.ralrorel.acronistrueimage.SelectBrowseActivity;
import com.ralrorel.adapter.CalendarListAdapter;
import com.ralrorel.browse.items.CalendarItem;
import com.ralrorel.browse.tasks.BaseBrowseAsyncResponse;
import com.ralrorel.browse.tasks.CalendarBrowseAsyncTask;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.LogUtils;

import java.util.List;

import pt.ptempresas.cloudbackup.R;

public class CalendarListFragment extends BaseBrowseSelectFragment implements BaseBrowseAsyncResponse<CalendarItem>
{
    private static final String LOG_TAG = CalendarListFragment.class.getName();
    private CalendarListAdapter adapter = null;

    private CalendarBrowseAsyncTask calendarBrowseTask = null;

    public CalendarListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after super, so mDeviceBrowser has already been read from the arguments; the task
        // receives it as a one-element array.
        calendarBrowseTask = new CalendarBrowseAsyncTask(this);
        AndroidDeviceBrowser[] deviceBrowsers = {mDeviceBrowser};
        calendarBrowseTask.Execute(deviceBrowsers);
    }

    /**
     * Partial results are ignored; only the full list passed to finishBrowse is shown.
     */
    @Override
    public void onProgress(CalendarItem value) {
    }

    @Override
    public void finishBrowse(List items, Class itemClass) {
        // The adapter takes the restore flag current at delivery time. The host must be a
        // CalendarBrowseActivity, and the select item is shown only when at least one item
        // arrived.
        adapter = new CalendarListAdapter(getActivity(), items, mIsRestore);
        setListAdapter(adapter);

        if (adapter.getCount() > 0) {
            ( (CalendarBrowseActivity) getActivity()).showSelectMenuItem();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        final CalendarItem item = (CalendarItem) adapter.getItem(position);

        // Clicks on rows of any other calendar type do nothing.
        if (item.GetType() == CalendarItem.CalendarType.TYPE_CALENDAR) {
            if (mIsRestore) {
                CheckBox checkbox = (CheckBox)v.findViewById(R.id.calendarCheckBox);
                // The checkbox shows the selection state returned by toggleItem, then the popup
                // title and the restore button are refreshed.
                checkbox.setChecked(adapter.toggleItem(item));
                super.setPopupMenuTitle();
                ((SelectBrowseActivity) getActivity()).updateRestoreButton();
            } else {
                Intent intent = new Intent(getActivity(), CalendarDetailBrowseActivity.class);
                intent.putExtra("device_browser", mDeviceBrowser);
                intent.putExtra("source_id", item.getSourceID());
                intent.putExtra("item_id", item.getItemID());
                // "calendar_name" and "calendar_detail" are the same keys that
                // CalendarDetailFragment reads from its arguments.
                intent.putExtra("calendar_name", item.GetDisplayName());
                intent.putExtra("calendar_detail", item.GetSourceName());
                intent.putExtra("source_kind", ProviderItem.CALENDARS.name());
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(LOG_TAG, "--------------------------------------------- onDestroy");

        if (calendarBrowseTask != null) {
            // Cancels a browse that may still be running, allowing its worker to be interrupted.
            calendarBrowseTask.cancel(true);
        }
    }

    @Override
    public boolean shouldSetDividerAndFooter() {
        return false;
    }

    @Override
    public int getEmptyIconId() {
        return ProviderItem.getProviderEmptyDrawable(ProviderItem.CALENDARS);
    }
}
