/*
 * Lists a device's message threads as MessageThreadItem entries on a background thread, walking
 * from the message browser to each source and then to each of its threads. A thread's preview
 * fields come from its metadata. An android_specific object supplies recipients, snippet and date
 * directly, while Windows metadata requires loading the thread's detail messages to take the
 * newest one's address and date. Thread browsers handed to an item stay open for later use, and
 * every other browser is disposed once read. Two pending lists let the catch dispose whatever is
 * still open, and cancellation disposes and drops every collected item.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.MessageThreadItem;
import com.ralrorel.engine.MessageType;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageSourceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;
import com.ralrorel.engine.tools.MessageTools;
import com.ralrorel.engine.tools.MetadataTools;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MessageThreadAsyncTask
        extends BaseBrowseAsyncTask<AndroidDeviceBrowser> {
    private final static String LOG_TAG = MessageThreadAsyncTask.class.getName();

    public MessageThreadAsyncTask(BaseBrowseAsyncResponse<MessageThreadItem> delegate) {
        super(delegate);
    }

    @Override
    protected ArrayList doInBackground(AndroidDeviceBrowser... params) {

        AndroidDeviceBrowser deviceBrowser = params[0];

        ArrayList<MessageThreadItem> messageThreadItems = new ArrayList<>();
        AndroidMessageBrowser messageBrowser = null;
        // Each source and thread is added before it is processed and removed once it is disposed
        // or handed to an item, so the catch disposes exactly the browsers this method still
        // holds.
        List<AndroidMessageSourceBrowser> pendingSources = new ArrayList<>();
        List<AndroidMessageThreadBrowser> pendingThreads = new ArrayList<>();
        try {
            messageBrowser = deviceBrowser.GetProviderBrowser(
                    AndroidMessageBrowser.class);

            ArrayList<AndroidMessageSourceBrowser> sources = messageBrowser.GetSources();
            pendingSources.addAll(sources);

            for (AndroidMessageSourceBrowser sourceBrowser : sources) {
                ArrayList<AndroidMessageThreadBrowser> threadBrowsers =
                        sourceBrowser.GetMessageThreads();
                pendingThreads.addAll(threadBrowsers);

                for (AndroidMessageThreadBrowser threadBrowser : threadBrowsers) {
                    // After cancellation, each remaining thread is disposed unread, but the loops
                    // keep going so that every source is still disposed.
                    if (!isCancelled()) {
                        JSONObject metadata = threadBrowser.GetMetadata();

                        // Android metadata
                        if (metadata.has("android_specific")) {
                            JSONObject androidSpecific =
                                    (JSONObject) metadata.get("android_specific");

                            // The thread browser is not disposed on this path, because the item
                            // keeps it and releases it through DisposeThreadBrowser on
                            // cancellation.
                            messageThreadItems.add(new MessageThreadItem(sourceBrowser.GetID(),
                                    threadBrowser.GetID(),
                                    androidSpecific.getString(
                                            MessageTools.Thread.Columns.RECIPIENT_NUMBERS),
                                    androidSpecific.optString(MessageTools.Thread.Columns.SNIPPET),
                                    androidSpecific.getLong(MessageTools.Thread.Columns.DATE),
                                    threadBrowser));
                            // Windows metadata
                        } else if (MetadataTools.isWindowsMetadata(metadata)) {

                            List<AndroidMessageDetailBrowser> messageDetails =
                                    threadBrowser.GetDetailMessages();

                            // A Windows thread with no detail messages yields no item, so its
                            // browser is disposed at once.
                            if (!messageDetails.isEmpty()) {
                                // Get last (newest) message and its date
                                AndroidMessageDetailBrowser newestMessage =
                                        messageDetails.get(messageDetails.size() - 1);
                                Date dateLastMessage;
                                // Incoming messages are dated by when they were received and all
                                // others by when they were sent. A null date falls back to
                                // UIHelper.JAN_1970 so that the item always gets a long timestamp.
                                if (newestMessage.GetType() == MessageType.Incoming) {
                                    dateLastMessage = newestMessage.GetDateReceived();
                                } else {
                                    dateLastMessage = newestMessage.GetDateSent();
                                }

                                messageThreadItems.add(new MessageThreadItem(sourceBrowser.GetID(),
                                        threadBrowser.GetID(), newestMessage.GetAddress(),
                                        metadata.optString(
                                         MessageTools.Thread.Columns.WindowsColumns.SNIPPET),
                                        dateLastMessage != null ? dateLastMessage.getTime()
                                         : UIHelper.JAN_1970.getTime(),
                                        threadBrowser));
                            } else {
                                threadBrowser.Dispose();
                            }
                            // The detail browsers were only read for the address and date.
                            for (AndroidMessageDetailBrowser messageDetail : messageDetails) {
                                messageDetail.Dispose();
                            }
                        } else {
                            threadBrowser.Dispose();
                        }
                    } else {
                        threadBrowser.Dispose();
                    }
                    // Removed after every branch, because at this point the thread is either
                    // disposed or owned by an item.
                    pendingThreads.remove(threadBrowser);
                }

                sourceBrowser.Dispose();
                pendingSources.remove(sourceBrowser);
            }

            // Cancellation is checked again after the loops, so a task cancelled while handling
            // the last thread still returns an empty list with every kept thread browser disposed.
            if (isCancelled()) {
                for (MessageThreadItem item : messageThreadItems) {
                    item.DisposeThreadBrowser();
                }

                messageThreadItems.clear();
            }

            messageBrowser.Dispose();
            messageBrowser = null;

        } catch (Exception ex) {
            LogUtils.e(LOG_TAG, String.format("Message thread browse task failed: %s", ex.getMessage()), ex);
            // Items already built keep their thread browsers and are returned as a partial list;
            // only the browsers still pending are disposed here.
            for (AndroidMessageThreadBrowser threadBrowser : pendingThreads) {
                threadBrowser.Dispose();
            }
            for (AndroidMessageSourceBrowser sourceBrowser : pendingSources) {
                sourceBrowser.Dispose();
            }
            if (messageBrowser != null) {
                messageBrowser.Dispose();
            }
            return messageThreadItems;
        }

        return messageThreadItems;
    }
}
