/*
 * Lists message threads from a backup for selection and restore. Setup runs only when the base
 * class has a device browser. It then sets the title, routes the restore action back to this class
 * and installs a thread list fragment that becomes the selection host. Triggering restore requests
 * a MESSAGE_THREADS restore.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.browse.fragments.MessageThreadListFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;

import pt.ptempresas.cloudbackup.R;

public class MessageBrowseActivity extends SelectBrowseActivity implements ClickAction {

    //region Fields

    private MessageThreadListFragment messageThreadFragment;

    //endregion

    //region Activity methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no device browser, setup is skipped and no content fragment is added.
        if(deviceBrowser != null){

            setTitle(getResources().getString(R.string.messages));

            setRestoreClickListener(new ClickActionListener(this));
            offsetBottomBars();
            // Must come after offsetBottomBars(), which creates the fragment; before it, the field
            // is still null.
            setSelectionHost(messageThreadFragment);
        }
    }

    //endregion

    //region Private methods

    private void offsetBottomBars(){

        messageThreadFragment = new MessageThreadListFragment();
        replaceContent(messageThreadFragment);
    }

    //endregion

    //region ClickAction methods

    @Override
    public void onActionTriggered() {
        requestRestore(RestoreItemType.MESSAGE_THREADS);
    }

    //endregion
}
