/*
 * Callback through which ContactsDetailBrowseAsyncTask delivers its contact detail item from
 * onPostExecute.
 */
package com.ralrorel.browse.tasks;

import com.ralrorel.browse.items.ContactDetailItem;

public interface ContactsDetailBrowseResponse {
    void finishBrowse(ContactDetailItem contactDetailItem);
}
