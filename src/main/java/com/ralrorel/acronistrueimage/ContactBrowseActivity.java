/*
 * Lists the device browser's contacts through a ContactListFragment, and requests a restore of
 * contacts when the restore action fires.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.browse.fragments.ContactListFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;

import pt.ptempresas.cloudbackup.R;

/**
 * Activity which shows the {@link ContactListFragment}.
 * Extends from {@link SelectBrowseActivity}.
 */
public class ContactBrowseActivity extends SelectBrowseActivity implements ClickAction {
    private ContactListFragment contactFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize contact list fragment
        if(deviceBrowser != null) {
            super.setTitle(getResources().getString(R.string.contacts));
            super.setRestoreClickListener(new ClickActionListener(this));
            initListFragment();
            // contactFragment is assigned by initListFragment just above, so these two calls must
            // stay in this order.
            super.setSelectionHost(contactFragment);
        }
    }

    @Override
    public void onActionTriggered() {
        requestRestore(RestoreItemType.CONTACTS);
    }

    private void initListFragment() {
        contactFragment = new ContactListFragment();
        super.replaceContent(contactFragment);
    }
}
