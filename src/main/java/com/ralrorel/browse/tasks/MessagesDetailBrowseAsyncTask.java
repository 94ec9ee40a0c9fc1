/*
 * Loads every message of one thread as MessageDetailItem values on a background thread, copying
 * id, body, type and dates from each detail browser and then disposing that browser. The thread
 * browser is only read here and stays open for the caller.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.MessageDetailItem;
import com.ralrorel.engine.browse.wrappers.AndroidMessageDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;

public class MessagesDetailBrowseAsyncTask
        extends BaseBrowseAsyncTask<AndroidMessageThreadBrowser> {
    private final static String LOG_TAG = MessagesDetailBrowseAsyncTask.class.getName();

    public MessagesDetailBrowseAsyncTask(BaseBrowseAsyncResponse<MessageDetailItem> delegate) {
        super(delegate);
    }

    @Override
    protected ArrayList doInBackground(AndroidMessageThreadBrowser... params) {

        AndroidMessageThreadBrowser threadBrowser = params[0];

        ArrayList<MessageDetailItem> messages = new ArrayList<MessageDetailItem>();

        try {
            ArrayList<AndroidMessageDetailBrowser> detailBrowsers = threadBrowser.GetDetailMessages();

            for (AndroidMessageDetailBrowser detailBrowser : detailBrowsers) {
                // Null entries returned by GetDetailMessages are skipped rather than disposed.
                if(detailBrowser == null) {
                    continue;
                }
                // If task cancelled dispose object
                if (!isCancelled()) {
                    messages.add(new MessageDetailItem(threadBrowser.GetID(), detailBrowser.GetID(),
                            detailBrowser.GetBody(), detailBrowser.GetType(),
                            detailBrowser.GetDateSent(), detailBrowser.GetDateReceived()));
                    detailBrowser.Dispose();
                } else {
                    detailBrowser.Dispose();
                }
            }
        } catch (Exception ex) {
            // A failure returns the messages read so far rather than an empty list, and the log
            // entry is the only sign that the list is partial.
            LogUtils.e(LOG_TAG, String.format("Message details browse task failed: %s", ex.getMessage()), ex);
        }

        return messages;
    }
}
