/*
 * Lets the user pick which kinds of data from a device browser to recover, then starts the
 * restore. The browser arrives as the device_browser intent extra and feeds a ProviderListFragment
 * in selection mode. The fragment reports back through finishBrowse and onProvidersCheck, which
 * keep the recover button enabled only while something is selected. Recovering stores the chosen
 * provider items as protected in the settings, then starts the restore with the browser filtered
 * to the selection. When messages are chosen on a phone with API 19 or higher, the app must first
 * be the default SMS app.
 */
package com.ralrorel.acronistrueimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.browse.fragments.ProviderListFragment;
import com.ralrorel.browse.items.SelectProviderItem;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.Settings;
import com.ralrorel.engine.browse.wrappers.AndroidDeviceBrowser;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.DeviceUtils;
import com.ralrorel.utils.UIHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pt.ptempresas.cloudbackup.R;

/*
 * Activity which shows the data items on the device.
 */
public class DataToRecoverActivity extends BackupActivity implements ProviderListFragment.Notification {
    private AndroidDeviceBrowser deviceBrowser;
    private ProviderListFragment providerFragment;
    private Button recoverButton;
    private TextView noteText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (!intent.hasExtra("device_browser")) {
            throw new IllegalArgumentException("Extra device_browser must be set!");
        }
        // The activity cannot run without this browser; a missing extra throws above.
        deviceBrowser = (AndroidDeviceBrowser) intent.getSerializableExtra("device_browser");

        setContentView(R.layout.activity_data_to_recover);
        initViews();
        // Runs before initProviderFragment, while providerFragment is still null. Passing false
        // short-circuits before the fragment is touched, so this call only hides the note and
        // disables the button.
        updateRecoverButton(false);
        initToolbar();
        initProviderFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        noteText = (TextView)findViewById(R.id.noteText);
        recoverButton = (Button)findViewById(R.id.recoverButton);
        recoverButton.setOnClickListener(DataToRecoverClickListener.create(this));
    }

    void onRecoverClick(View v) {
        UIHelper.disableViewToTime(recoverButton);
        if(deviceBrowser != null) {
            if (AppHelper.hasItemType(providerFragment.getSelectedItems(), ProviderItem.MESSAGES) &&
            DeviceUtils.hasTelephonySystemFeature() && Build.VERSION.SDK_INT >= 19) {
                if (!AppHelper.isDefaultSmsApp()) {
                    // Recovery is not started here. onActivityResult starts it when request code 0
                    // comes back with RESULT_OK.
                    AppHelper.setThisAsDefaultSystemSmsApp(this);
                } else {
                    startRecovery();
                }
            } else {
                startRecovery();
            }
        }
    }

    private void startRecovery() {
        // Protection is recorded before the restore starts, using the same selection that filters
        // the browser.
        HashSet selected = providerFragment.getSelectedItems();
        setProtectedItems(selected);
        AppStartUtils.startRestore(this, deviceBrowser.Filter(selected));
    }

    private void setProtectedItems(HashSet selected) {
        // A set, so selections that share a provider item record it only once.
        Set providerItems = new HashSet();
        Iterator iterator = selected.iterator();

        while(iterator.hasNext()) {
            SelectProviderItem selectItem = (SelectProviderItem)iterator.next();
            providerItems.add(selectItem.getProviderItem());
        }

        Settings settings = getSettings();
        // Without settings the protection step is skipped silently, and the restore still starts.
        if(settings != null) {
            settings.SetProtection(providerItems);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: //RequestResult
                if (resultCode == Activity.RESULT_OK) {
                    startRecovery();
                }
                break;

            default:
                break;
        }
    }

    private void initProviderFragment() {
        providerFragment = ProviderListFragment.newInstance(deviceBrowser, true);
        providerFragment.setSelectionMode(true);
        providerFragment.setNotificationDelegate(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, providerFragment).commit();
        // Sets the button from the current selection right after the fragment is committed.
        onProvidersCheck();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.data_to_recover);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateRecoverButton(boolean hasItems) {
        // The note and the button depend on the browse being finished and on the fragment listing
        // at least one supported kind.
        if (hasItems && AppHelper.hasSupportedItems(providerFragment.getPossibleItems())) {
            noteText.setVisibility(View.VISIBLE);
            recoverButton.setEnabled(true);
        } else {
            noteText.setVisibility(View.GONE);
            recoverButton.setEnabled(false);
        }
    }

    @Override
    public void finishBrowse() {
        updateRecoverButton(true);
        // Overrides the enabled state just set. With supported kinds but nothing selected, the
        // note shows while the button stays disabled.
        onProvidersCheck();
    }

    @Override
    public void onProvidersCheck() {
        recoverButton.setEnabled(providerFragment.getSelectedItems().size() > 0);
    }
}
