package com.ralrorel.browse.tasks;

import android.text.TextUtils;

import com.ralrorel.adapters.model.BrowseItem;
import com.ralrorel.adapters.model.DeviceItem;
import com.ralrorel.browse.items.ArchiveItem;
import com.ralrorel.browse.items.IAmItem;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.NativePasswordAgentHandler;
import com.ralrorel.engine.browse.wrappers.AndroidArchiveBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidBackupBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidCloudBrowser;
import com.ralrorel.engine.browse.wrappers.ArchiveCursor;
import com.ralrorel.engine.task.NativeObserverHandlerBoolean;
import com.ralrorel.exceptions.NativeBrowseException;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.observers.PasswordRequiredListener;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ArchiveBrowseAsyncTask to browse the archives of a cloud browser
 */
public class ArchiveBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidCloudBrowser> implements PasswordRequiredListener {

    private static final String LOG_TAG = ArchiveBrowseAsyncTask.class.getName();

    private final EngineServiceApi mEngineServiceHelper;

    /**
     * Constructor
     *
     * @param delegate {@link BaseBrowseAsyncResponse} interface to receive async results
     * @param engineServiceHelper {@link EngineServiceApi} interface to interact with service
     */
    public ArchiveBrowseAsyncTask (BaseBrowseAsyncResponse delegate, EngineServiceApi engineServiceHelper) {
        super(delegate);
        mEngineServiceHelper = engineServiceHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registered before the background work starts so password requests raised while archives
        // are walked reach this task. It is removed again only in onPostExecute.
        mEngineServiceHelper.addPasswordRequiredListener(this);
    }

    @Override
    protected List doInBackground(AndroidCloudBrowser... params) {
        AndroidCloudBrowser cloudBrowser = params[0];
        List items = new ArrayList();

        try {
            ArchiveCursor archiveCursor = cloudBrowser.getAndroidArchiveCursor();
            try {
                // Cancellation is checked after each advance of the cursor, so at most one more
                // archive is handled once the task is cancelled.
                while (archiveCursor.Next() && !isCancelled()) {
                    AndroidArchiveBrowser archiveBrowser = archiveCursor.GetAndroidArchiveBrowser();
                    AndroidBackupBrowser backupBrowser = archiveBrowser.GetAndroidBackupBrowser();
                    // Archives with no backup browser produce no item.
                    if (backupBrowser != null) {
                        try {
                            IAmItem item = new ArchiveItem(archiveBrowser, backupBrowser);
                            // Items with an empty archive name are dropped.
                            if (!TextUtils.isEmpty(item.getArchiveName())) {
                                DeviceItem deviceItem = DeviceItem.create(item);
                                items.add(deviceItem);
                            }
                        } catch (NativeBrowseException e) {
                            // A failure building one item is logged and the walk goes on with the
                            // next archive.
                            LogUtils.e(LOG_TAG, String.format("Mobile browse task: Create item error: %s", e.getMessage()), e);
                        }
                    }
                }

                // On cancellation the caller gets an empty list, and the browsers of items already
                // built are disposed.
                if (isCancelled()) {
                    clearItems(items);
                }
            } finally {
                // Runs even when iteration throws, so the cursor is always released.
                archiveCursor.Dispose();
            }
        } catch (NativeBrowseException e) {
            LogUtils.e(LOG_TAG, String.format("Mobile browse task failed: %s", e.getMessage()), e);
            // A cursor failure discards all partial results and disposes their browsers.
            clearItems(items);
        }

        return items;
    }

    @Override
    protected void onPostExecute(List itemList) {
        super.onPostExecute(itemList, DeviceItem.class);
        mEngineServiceHelper.removePasswordRequiredListener(this);
    }

    /**
     * Every element must be a BrowseItem, or the cast throws. Returns the same list, emptied.
     */
    private List clearItems(List itemList) {
        for (Object obj : itemList) {
            BrowseItem browseItem = (BrowseItem) obj;
            IAmItem item = browseItem.getItem();
            if (item != null) {
                item.disposeBrowsers();
            }
        }
        itemList.clear();
        return itemList;
    }

    @Override
    public boolean onAccountPasswordRequired() {
        // NOP. not implemented
        return false;
    }

    @Override
    public boolean onArchivePasswordRequired(NativeApplicationObserver.ArchiveInfo archiveInfo, NativePasswordAgentHandler passwordAgentHandler, NativeObserverHandlerBoolean observer) {
        // Skip of all password protected archives
        observer.onComplete(false);

        return true;
    }
}
