package com.ralrorel.acronistrueimage;

import android.os.Bundle;

import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;

import pt.ptempresas.cloudbackup.R;

public class DeviceBrowseActivity extends BrowseListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no device browser, no layout or list is set up.
        if(this.deviceBrowser != null) {
            setContentView(R.layout.activity_device_browse_layout);
            initToolbar();
            // The browser is cast to AndroidDeviceBrowser; any other type fails here. Unlike
            // DataToRecoverActivity, it passes false and does not turn on selection mode.
            setListFragment(ProviderListFragment.newInstance((AndroidDeviceBrowser) this
                    .deviceBrowser, false));
        }
    }
}
