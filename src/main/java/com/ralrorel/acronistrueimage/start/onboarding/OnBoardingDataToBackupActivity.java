/*
 * Runs the onboarding step where the user reviews which data types will be backed up, grants the
 * needed permissions and starts the first backup. A single SettingsWrapper is shared by the list
 * adapter, the settings fragment and the permission request. On each resume, and on each return
 * from a pushed fragment, refreshState chooses which layout and which action control are visible.
 * Next either starts the backup directly, when settings are already encrypted, or pushes the
 * encrypt-or-not fragment and then the password chooser. Once the engine reports BackingUp, the
 * onboarding flag is cleared and the main activity replaces this one.
 */
package com.ralrorel.acronistrueimage.start.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.account.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.account.BackupSettingsMode;
import com.ralrorel.acronistrueimage.password.BackupTypeChooser;
import com.ralrorel.acronistrueimage.password.PasswordCallback;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.adapter.OnboardingAdapter;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.EngineObserver;
import com.ralrorel.observers.NativeEngineObserver;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.PermissionUtil;
import com.ralrorel.utils.UIHelper;

import java.util.Set;

import pt.ptempresas.cloudbackup.R;

public class OnBoardingDataToBackupActivity extends BackupActivity implements PasswordCallback, OnChoiceBackupTypeListener, EngineObserver {

    private static final String TAG = OnBoardingDataToBackupActivity.class.getName();

    private View startLayout;
    private View deniedSomeLayout;
    private View deniedAllLayout;
    private Button nextButton;
    private Button allowAccessButton;
    private TextView statusText;
    private OnboardingAdapter adapter;
    /**
     * Handed to both the list adapter and the settings fragment, and its protections drive the
     * request in requestAccess.
     */
    private SettingsWrapper settings;

    private BackupSettingsFragment onboardingFragment;

    /**
     * Reads the flag that onCreate sets and onStateChanged clears once the backup is running.
     */
    public static boolean isOnBoardingNow() {
        return AppHelper.getBooleanSharedPreference("pref_on_boarding_now", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_to_backup_onboarding);

        settings = new SettingsWrapper(ProviderItem.GetSupportedItems());
        onboardingFragment = BackupSettingsFragment.newInstance(settings, BackupSettingsMode.ONBORDING);
        ImageView backupSettings = (ImageView) findViewById(R.id.backup_settings);
        backupSettings.setOnClickListener(this::onBackupSettingsClick);
        UIHelper.colorImageView(backupSettings, R.color.black_with_alpha);

        adapter = new OnboardingAdapter(this, 100, settings);
        ListView lv = (ListView) findViewById(android.R.id.list);
        lv.setAdapter(adapter);

        // All three layouts and all three action controls start hidden; onResume then calls
        // refreshState, which reveals the right ones.
        startLayout = findViewById(R.id.start_layout);
        startLayout.setVisibility(View.GONE);
        deniedSomeLayout = findViewById(R.id.denied_some_layout);
        deniedSomeLayout.setVisibility(View.GONE);
        deniedAllLayout = findViewById(R.id.denied_all_layout);
        deniedAllLayout.setVisibility(View.GONE);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(this::onNextClick);
        allowAccessButton = (Button) findViewById(R.id.allow_access_button);
        allowAccessButton.setVisibility(View.GONE);
        allowAccessButton.setOnClickListener(this::onAllowAccessClick);
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setVisibility(View.GONE);
        findViewById(R.id.backup_some_button).setOnClickListener(this::onBackupSomeClick);
        findViewById(R.id.reset_permissions_some_button).setOnClickListener(ResetPermissionsSomeClickListener.getInstance());
        findViewById(R.id.reset_permissions_all_button).setOnClickListener(ResetPermissionsAllClickListener.getInstance());

        AppHelper.putBooleanSharedPreference("pref_on_boarding_now", true);
    }

    void onBackupSettingsClick(View v) {
        showFragment(onboardingFragment);
    }

    void onNextClick(View v) {
        onChoiceBackup();
    }

    void onAllowAccessClick(View v) {
        requestAccess();
    }

    void onBackupSomeClick(View v) {
        onChoiceBackup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * super pops any fragment added by showFragment. An empty back stack afterwards means the user
     * is back on the list, so the settings fragment's protection choices are applied and the
     * layout is recomputed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onboardingFragment.applyProtectionSelection();
            refreshState();
        }
    }

    /**
     * When isMarshmallowAndOlder holds and every provider already has its permissions, the request
     * step is marked done. Because the request flag defaults to true, a first run on such devices
     * otherwise shows Allow access. In every other case the layouts are cleared and the adapter
     * rechecks permissions, then calls back updateLayoutState.
     */
    private void refreshState() {
        if (PermissionUtil.isMarshmallowAndOlder()) {
            Set<ProviderItem> allItems = adapter.getAllItems();
            Set<ProviderItem> checkedPermsItems = PermissionUtil.checkPermissions(allItems, false);
            if (PermissionUtil.isAllProvidersPresent(allItems, checkedPermsItems)) {
                AppHelper.putBooleanSharedPreference("pref_on_boarding_need_request_access", false);
            }
        }
        if (AppHelper.getBooleanSharedPreference("pref_on_boarding_need_request_access", true) &&
            PermissionUtil.isMarshmallowAndOlder()) {
            showActionButton(allowAccessButton);
        } else {
            hideAllLayouts();
            adapter.updatePermissions(this::updateLayoutState);
        }
    }

    /**
     * Full access shows Next. Otherwise the size of the protected set decides: for example, 2
     * protected items gives deniedSomeLayout, while 0 gives deniedAllLayout.
     */
    void updateLayoutState() {
        if (adapter.allAccessGranted()) {
            showActionButton(nextButton);
        } else {
            Set<ProviderItem> requiredItems = adapter.getProtectedItems();
            if (requiredItems.size() > 0) {
                showLayout(deniedSomeLayout);
            } else {
                showLayout(deniedAllLayout);
            }
        }
    }

    /**
     * null matches none of the three layouts, so all of them become GONE.
     */
    private void hideAllLayouts() {
        showLayout(null);
    }

    /**
     * Only the layout passed in becomes VISIBLE and the others become GONE; any view that is not
     * one of the three hides them all.
     */
    private void showLayout(View layout) {
        startLayout.setVisibility(startLayout == layout ? View.VISIBLE : View.GONE);
        deniedSomeLayout.setVisibility(deniedSomeLayout == layout ? View.VISIBLE : View.GONE);
        deniedAllLayout.setVisibility(deniedAllLayout == layout ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows startLayout and makes only the given control visible. The other controls become
     * INVISIBLE rather than GONE, so they keep their space and the layout does not shift. While
     * waiting for access, statusText is passed here in place of a button.
     */
    private void showActionButton(View button) {
        showLayout(startLayout);
        nextButton.setVisibility(nextButton == button ? View.VISIBLE : View.INVISIBLE);
        allowAccessButton.setVisibility(allowAccessButton == button ? View.VISIBLE : View.INVISIBLE);
        statusText.setVisibility(statusText == button ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The observer is removed first, so later state changes do nothing here. Onboarding is then
     * marked finished and the main activity replaces this one.
     */
    @Override
    public void onStateChanged(NativeEngineObserver.EngineState engineState) {
        if (engineState.Current == NativeEngineObserver.EngineState.Value.BackingUp) {
            engine.removeEngineObserver(this);
            AppHelper.putBooleanSharedPreference("pref_on_boarding_now", false);
            AppStartUtils.startMainActivity(getBaseContext());
            finish();
        }
    }

    private void startBackup(String password) {
        // Registered before launching, so the BackingUp transition cannot be missed. If an
        // exception is thrown below, the observer is removed again and the error is shown.
        engine.addEngineObserver(this);
        try {
            EngineService service = getService();
            // A null password, as passed by onBackupChosen and by the already-encrypted path in
            // onChoiceBackup, leaves the archive password unchanged.
            if (password != null) {
                service.setArchivePassword(password);
            }
            // The adapter's protected items become the engine's protection set before the backup
            // is started.
            service.getSettings().SetProtection(adapter.getProtectedItems());
            // Set before startDefaultBackup, so the flag is already true even if that call throws.
            AppHelper.putBooleanSharedPreference("on_boarding_showed_flag", true);
            startDefaultBackup();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Click back up", e);
            engine.removeEngineObserver(this);
            AppHelper.showMessage(this, R.string.something_went_wrong);
        }
    }

    private void startDefaultBackup() {
        setListener(getListener());
    }

    /**
     * The flag is cleared before asking, so when the permission dialog closes and onResume runs
     * refreshState, the adapter path is taken instead of showing Allow access again. Until then,
     * only the waiting text is visible.
     */
    private void requestAccess() {
        AppHelper.putBooleanSharedPreference("pref_on_boarding_need_request_access", false);
        showActionButton(statusText);
        statusText.setText(R.string.waiting_for_access_onboarding);
        PermissionUtil.requestPermissionsAsync(settings.GetProtections(), false, null);
    }

    /**
     * Each fragment is added over R.id.content and put on the back stack, so Back pops it and
     * onBackPressed can tell when none remain.
     */
    protected void showFragment(Fragment fr) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(R.id.content, fr)
                .addToBackStack((String) null)
                .commit();
    }

    private void onChoiceBackup() {
        try {
            EngineService service = getService();
            // Already-encrypted settings skip the encrypt-or-not choice. If the engine is
            // unavailable, it is logged and the user gets a message.
            if (service.getSettings().isEncrypted()) {
                startBackup(null);
            } else {
                showFragment(new ChoiceBackupTypeFragment());
            }
        } catch (EngineNullException e) {
            LogUtils.e(TAG, "onChoiceBackup", e);
            AppHelper.showMessage(this, R.string.something_went_wrong);
        }
    }

    /**
     * Fragments shown here, such as ChoiceBackupTypeFragment, build their toolbar through this
     * method via ToolbarFinder; the Up arrow is turned on whenever an action bar exists.
     */
    @Override
    public Toolbar createToolbar(View view, CharSequence title) {
        Toolbar toolbar = super.createToolbar(view, title);
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return toolbar;
    }

    @Override
    public void onBackupChosen() {
        startBackup(null);
    }

    /**
     * onPasswordEntered, from PasswordCallback, then starts the backup with the given password.
     */
    @Override
    public void onEncryptionChosen() {
        showFragment(BackupTypeChooser.newInstance(false));
    }

    @Override
    public void onPasswordEntered(String password) {
        startBackup(password);
    }
}
