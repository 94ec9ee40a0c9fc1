/*
 * Gathers one contact row per contact detail across all contact sources on a background thread,
 * from the device browser given as the first execute argument, and returns the rows sorted by
 * ContactNameComparator. Each row is handed its live detail browser and later releases it through
 * DisposeContactBrowser. On cancellation the task releases those browsers itself and returns an
 * empty list.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.ContactItem;
import com.ralrorel.engine.browse.wrappers.AndroidContactBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidContactDetailBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidContactSourceBrowser;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.sort.ContactNameComparator;
import com.ralrorel.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ContactsBrowseAsyncTask to browse contact details
 */
public class ContactsBrowseAsyncTask extends BaseBrowseAsyncTask<AndroidDeviceBrowser> {

    private static final String LOG_TAG = ContactsBrowseAsyncTask.class.getName();

    /**
     * Constructor
     *
     * @param delegate {@link BaseBrowseAsyncResponse} interface to receive async results
     */
    public ContactsBrowseAsyncTask(BaseBrowseAsyncResponse delegate) {
        super(delegate);
    }

    @Override
    protected List doInBackground(AndroidDeviceBrowser... params) {
        AndroidDeviceBrowser deviceBrowser = params[0];
        List<ContactItem> items = new ArrayList<>();

        try {
            AndroidContactBrowser contactBrowser = deviceBrowser.GetProviderBrowser(AndroidContactBrowser.class);
            ArrayList<AndroidContactSourceBrowser> sourceBrowsers = contactBrowser.GetSources();

            // A source that fails is disposed with those not reached yet, and the contact browser
            // always is.
            int disposedCount = 0;
            try {
                for (AndroidContactSourceBrowser browser : sourceBrowsers) {
                    ArrayList<AndroidContactDetailBrowser> detailBrowsers = browser.GetDetailContacts();
                    for (AndroidContactDetailBrowser detailBrowser : detailBrowsers) {
                        if (!isCancelled()) {
                            // The detail browser is not disposed here because it goes into the
                            // row; only browsers reached after cancellation are disposed in the
                            // else branch.
                            items.add(new ContactItem(browser.GetID(), detailBrowser.GetID(), detailBrowser.GetNativeDisplayName(), detailBrowser));
                        } else {
                            detailBrowser.Dispose();
                        }
                    }
                    browser.Dispose();
                    disposedCount++;
                }

                // This is checked again after the loop because cancellation can happen midway. For
                // example, with sources of 2 and 3 contacts, cancelling after the third contact
                // leaves three rows whose browsers are disposed below, while the last two were
                // disposed in the loop; the cleared list is returned empty.
                if (isCancelled()) {
                    for (ContactItem contactItem : items) {
                        contactItem.DisposeContactBrowser();
                    }
                    items.clear();
                } else {
                    Collections.sort(items, new ContactNameComparator());
                }
            } finally {
                for (int i = disposedCount; i < sourceBrowsers.size(); i++) {
                    sourceBrowsers.get(i).Dispose();
                }
                contactBrowser.Dispose();
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, String.format("Contacts browse task failed: %s", e.getMessage()), e);
        }

        return items;
    }
}
