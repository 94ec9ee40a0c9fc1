/*
 * Builds a flat list of calendar rows on a background thread from the device browser given as the
 * first execute argument. For each calendar source it adds a header row named after the source,
 * then one row per calendar in that source. Each detail browser and each source browser is
 * disposed as soon as it has been read. The base class passes the list to the delegate.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.CalendarItem;
import com.ralrorel.browse.items.CalendarItem.CalendarType;
import com.ralrorel.engine.browse.wrappers.AndroidCalendarBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidCalendarDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidCalendarSourceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CalendarBrowseAsyncTask to browse calendar details
 */
public class CalendarBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser> {

    private static final String LOG_TAG = CalendarBrowseAsyncTask.class.getName();

    /**
     * Constructor
     *
     * @param delegate {@link BaseBrowseAsyncResponse} interface to receive async results
     */
    public CalendarBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate);
    }

    @Override
    protected List doInBackground(AndroidDeviceBrowser... params) {
        // Only the first argument is read, and any extra ones are ignored.
        AndroidDeviceBrowser deviceBrowser = params[0];
        List<CalendarItem> items = new ArrayList<>();

        try {
            AndroidCalendarBrowser calendarBrowser = deviceBrowser.GetProviderBrowser(AndroidCalendarBrowser.class);
            ArrayList<AndroidCalendarSourceBrowser> sourceBrowsers = calendarBrowser.GetSources();

            // A source that fails is disposed with those not reached yet, and the calendar browser
            // always is; the rows gathered so far are returned.
            int disposedCount = 0;
            try {
                for (AndroidCalendarSourceBrowser sourceBrowser : sourceBrowsers) {
                    // The header is added before cancellation is checked, so a cancelled run still
                    // yields one header per source but no calendar rows.
                    items.add(new CalendarItem(CalendarType.TYPE_HEADER, sourceBrowser.GetDisplayName()));
                    ArrayList<AndroidCalendarDetailBrowser> detailBrowsers = sourceBrowser.GetCalendars();
                    for (AndroidCalendarDetailBrowser detailBrowser : detailBrowsers) {
                        if (!isCancelled()) {
                            items.add(new CalendarItem(sourceBrowser.GetID(), detailBrowser.GetID(), CalendarType.TYPE_CALENDAR,
                                    detailBrowser.GetDisplayName(), sourceBrowser.GetDisplayName()));
                        }
                        // The browser is disposed whether or not its row was added, since the row
                        // is built from the returned IDs and names rather than the browser itself.
                        detailBrowser.Dispose();
                    }
                    sourceBrowser.Dispose();
                    // This counts finished sources so the finally block starts at the first one
                    // not yet disposed. For example, with sources of 3 and 2 calendars where the
                    // second fails in GetCalendars, disposedCount is 1, index 1 is disposed there,
                    // and the four rows from the first source are returned.
                    disposedCount++;
                }
            } finally {
                for (int i = disposedCount; i < sourceBrowsers.size(); i++) {
                    sourceBrowsers.get(i).Dispose();
                }
                calendarBrowser.Dispose();
            }
        } catch (NativeBrowseException e) {
            LogUtils.e(LOG_TAG, String.format("Calendar browse task failed: %s", e.getMessage()), e);
        }

        return items;
    }
}
