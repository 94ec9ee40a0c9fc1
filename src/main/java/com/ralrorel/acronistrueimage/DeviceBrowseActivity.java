/*
 * Shows the kinds of data in a device browser as a non-selecting ProviderListFragment. Its Select
 * menu item opens DeviceBrowseRestoreActivity with the same browser and backup name.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import java.io.Serializable;

import pt.ptempresas.cloudbackup.R;

public class DeviceBrowseActivity extends BrowseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BrowseListActivity leaves deviceBrowser null, no layout, toolbar or list is set up.
        if(this.deviceBrowser != null) {
            setContentView(R.layout.activity_device_browse_layout);
            initToolbar();
            setListFragment(ProviderListFragment.newInstance((AndroidDeviceBrowser) this
                    .deviceBrowser, false));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_action, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Select opens the same kinds with check boxes, to recover the whole device or chosen kinds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            Intent intent = new Intent(this, DeviceBrowseRestoreActivity.class);
            // The browser travels as a Serializable extra, so its class must be serializable for
            // the intent to carry it.
            intent.putExtra("device_browser", (Serializable) deviceBrowser);
            intent.putExtra("backup_name", backupName);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
