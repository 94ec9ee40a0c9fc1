package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/**
 * The data kinds of a mobile backup, all supported ones ticked at first, with a button that
 * recovers the ticked kinds onto this device once their write permissions are granted and the
 * user confirms.
 */
public class DeviceBrowseRestoreActivity extends BrowseListActivity implements ProviderListFragment.Notification {
    private Button recoverButton;
    /**
     * The kinds to recover, kept from the permission check until the user confirms.
     */
    private HashSet selection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selection = (HashSet) savedInstanceState.getSerializable("selection");
        }
        // With no device browser, no layout or list is set up.
        if (this.deviceBrowser != null) {
            setContentView(R.layout.activity_device_browse_restore);
            initToolbar();
            recoverButton = (Button) findViewById(R.id.recoverButton);
            recoverButton.setOnClickListener(DeviceBrowseRestoreClickListener.create(this));
            recoverButton.setEnabled(false);
            ProviderListFragment fragment = ProviderListFragment.newInstance((AndroidDeviceBrowser) this.deviceBrowser, true);
            fragment.setSelectionMode(true);
            fragment.setNotificationDelegate(this);
            setListFragment(fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selection", selection);
    }

    @Override
    public void finishBrowse() {
        onProvidersCheck();
    }

    @Override
    public void onProvidersCheck() {
        // The button is enabled only while at least one kind is ticked.
        recoverButton.setEnabled(listFragment.getSelectedItems().size() > 0);
    }

    void onButtonClick(View v) {
        UIHelper.disableViewToTime(recoverButton);
        HashSet selected = new HashSet(listFragment.getSelectedItems());
        Set providers = PermissionUtil.providersFromList(new ArrayList(selected));
        PermissionUtil.requestPermissionsAsync(this, providers, true,
                new DeviceBrowsePermissionsCallback(this, providers, selected));
    }

    /**
     * Called once every ticked kind may be written; the user confirms before anything is
     * recovered.
     */
    void confirmRecovery(Set selection) {
        this.selection = new HashSet(selection);
        new RecoverAnywayDialogFragment().show(getSupportFragmentManager(), "recoverAnyway");
    }

    void recoverAnyway() {
        // From API 19 only the default SMS app can write messages, so a messages recovery on a
        // phone first asks to become it and then waits for onActivityResult.
        if (AppHelper.hasItemType(selection, ProviderItem.MESSAGES) &&
                DeviceUtils.hasTelephonySystemFeature() && Build.VERSION.SDK_INT >= 19 &&
                !AppHelper.isDefaultSmsApp()) {
            AppHelper.setThisAsDefaultSystemSmsApp(this);
        } else {
            startRecovery();
        }
    }

    private void startRecovery() {
        AppStartUtils.startRestore(this, ((AndroidDeviceBrowser) this.deviceBrowser).Filter(selection));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 asks to become the default SMS app; only RESULT_OK starts the recovery.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            startRecovery();
        }
    }
}
