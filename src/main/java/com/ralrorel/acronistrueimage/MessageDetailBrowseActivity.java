/*
 * Shows the messages of one thread from a backup, with selection and restore. When a device
 * browser is present, three extras must exist or an IllegalArgumentException is thrown. The thread
 * browser and title come from them, and a detail fragment is built from the thread browser and the
 * restore-supported flag. That fragment is placed in the content frame and becomes the selection
 * host. Triggering restore requests a MESSAGES restore.
 */
package com.ralrorel.acronistrueimage;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrorel.browse.fragments.MessageDetailFragment;
import com.ralrorel.engine.control.ClickAction;
import com.ralrorel.engine.control.ClickActionListener;
import com.ralrorel.engine.browse.wrappers.AndroidMessageThreadBrowser;

import pt.ptempresas.cloudbackup.R;

public class MessageDetailBrowseActivity extends SelectBrowseActivity implements ClickAction {

    private AndroidMessageThreadBrowser messageThreadBrowser = null;
    private MessageDetailFragment messageDetailFragment = null;

    //region Activity methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(deviceBrowser != null){

            Intent intent = getIntent();

            // Any one missing extra throws, so a caller must supply all three even though only two
            // are read below.
            if (!intent.hasExtra("message_detail")
                    || !intent.hasExtra("message_detail_title")
                    || !intent.hasExtra("source_id"))
                throw new IllegalArgumentException("Extra message_detail and message_detail_title and source_idmust be set!");

            messageThreadBrowser = (AndroidMessageThreadBrowser) intent.getSerializableExtra("message_detail");
            setTitle(intent.getStringExtra("message_detail_title"));
            setRestoreClickListener(new ClickActionListener(this));
            offsetBottomBars();
            // Runs after offsetBottomBars(), since that method assigns messageDetailFragment.
            setSelectionHost(messageDetailFragment);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The Up arrow closes this activity instead of going to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region Private methods

    private void offsetBottomBars(){

        messageDetailFragment = MessageDetailFragment.newInstance(messageThreadBrowser, restoreSupported);

        // Committed through the platform fragment manager, unlike the support fragment manager
        // used by the other browse activities here.
        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, messageDetailFragment)
                .commit();
    }


    //endregion

    //region ClickAction methods

    @Override
    public void onActionTriggered() {
        requestRestore(RestoreItemType.MESSAGES);
    }

    //endregion
}
