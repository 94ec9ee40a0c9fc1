/*
 * Screen that edits backup settings through a BackupSettingsFragment built around a
 * SettingsWrapper over the service's settings. The fragment is created only when the service check
 * passes, so settingsFragment may stay null. Leaving the screen saves the settings first. Entering
 * a password saves them, applies the password to the engine and closes the screen. The delete menu
 * item hands the fragment and its container to the archive deletion dialogs.
 */
package com.ralrorel.acronistrueimage;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.ralrorel.acronistrueimage.account.BackupSettingsFragment;
import com.ralrorel.acronistrueimage.account.BackupSettingsMode;
import com.ralrorel.acronistrueimage.deletearchive.DeleteArchiveDialogs;
import com.ralrorel.acronistrueimage.password.PasswordCallback;
import com.ralrorel.engine.SettingsWrapper;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Activity which used for BackupSettings.
 */
public class BackupSettingsActivity extends BackupActivity implements PasswordCallback {
    private static final String TAG = BackupSettingsActivity.class.getName();
    private BackupSettingsFragment settingsFragment;
    private SettingsWrapper settingsWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);
        View toolbar = findViewById(R.id.toolbar);
        createToolbar(toolbar, getString(R.string.backup_settings));

        // Without a bound service no fragment is added, and settingsFragment stays null.
        if(ServiceHelper.checkServiceBound(engine, this))
            initSettingsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The delete item is handled here and reported as consumed; every other item goes to
            // the superclass.
            DeleteArchiveDialogs.deleteArchive(engine, settingsFragment, R.id.content_frame,
                    BackupSettingsFinishTask.create(this));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void createSettingsWrapper() {
        try {
            settingsWrapper = new SettingsWrapper(getService().getSettings());
        } catch (EngineNullException e) {
            // On failure settingsWrapper keeps its previous value, which is null on first use, and
            // the fragment is still created with it.
            LogUtils.e(TAG, "createSettingsWrapper", e);
        }
    }

    private void initSettingsFragment() {
        createSettingsWrapper();
        BackupSettingsMode mode = BackupSettingsMode.SETTINGS;
        settingsFragment = BackupSettingsFragment.newInstance(settingsWrapper, mode);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // An inner screen is popped only when the back stack is non-empty and an archive exists.
        // Otherwise the settings are saved and the activity navigates up to its parent.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && ServiceHelper.archiveExists(engine)) {
            getSupportFragmentManager().popBackStack();
        } else {
            navigateBack();
        }
    }

    /**
     * Settings are saved before the password is set and the backup started. A failure is logged and
     * shown, and the screen stays open so the password can be entered again.
     */
    @Override
    public void onPasswordEntered(String password) {
        try {
            settingsFragment.saveBackupSettings();
            engine.getEngine().setArchivePassword(password);
            setListener(getListener());
        } catch (Exception e) {
            LogUtils.e(TAG, "onSetPassword", e);
            AppHelper.showMessage(this, R.string.something_went_wrong);
            return;
        }
        // Reached only when saving, setting the password and setting the listener all succeed.
        finish();
    }

    private void navigateBack() {
        if (settingsFragment != null)
            settingsFragment.saveBackupSettings();
        NavUtils.navigateUpFromSameTask(this);
    }
}
