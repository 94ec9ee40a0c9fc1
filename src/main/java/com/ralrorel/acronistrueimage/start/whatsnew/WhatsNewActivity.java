/*
 * Hosts the encryption prompt and decides whether it should appear at all. It appears only when
 * the stored flag is true, an archive exists and that archive is not encrypted. The activity
 * places EncryptPromptFragment in content_frame. When a password arrives through PasswordCallback,
 * it sets the archive password, stores the recomputed flag and moves to the main screen. Every
 * destroy clears the flag. While started, it redraws the toolbar with the remembered title on each
 * back-stack change.
 */
package com.ralrorel.acronistrueimage.start.whatsnew;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.MainActivity;
import com.ralrorel.acronistrueimage.password.PasswordCallback;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.AppStartUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import pt.ptempresas.cloudbackup.R;

public class WhatsNewActivity extends BackupActivity implements FragmentManager.OnBackStackChangedListener, PasswordCallback {

    private static final String TAG = MainActivity.class.getName();

    public static boolean shouldShowWhatsNew() {
        EngineServiceApi archive = AppContext.getAppComponent().getEngine();
        // The default true means the screen qualifies on first run until the flag is written.
        boolean showWhatsNew = AppHelper.getBooleanSharedPreference("pref_show_whats_new_2", true);
        if(showWhatsNew) {
            LogUtils.i(TAG, "archiveExists: " + ServiceHelper.archiveExists(archive) + ", isEncrypted: " + ServiceHelper.isEncrypted(archive));
        }
        // The check short-circuits: a false flag skips both archive queries. For example, flag
        // true, archive present and already encrypted gives false.
        return showWhatsNew && ServiceHelper.archiveExists(archive) && !ServiceHelper.isEncrypted(archive);
    }

    public static void setShowWhatsNew(boolean value) {
        // apply writes the preference asynchronously, but later reads in this process already see
        // the new value.
        AppHelper.getAppPreferences().edit().putBoolean("pref_show_whats_new_2", value).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        showFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so back-stack changes while
        // stopped do not rebuild the toolbar.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so once this activity goes away the flag stays false unless
        // something sets it again.
        setShowWhatsNew(false);
    }

    private void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, EncryptPromptFragment.newInstance())
                .commit();
    }

    /**
     * A failure to set the password is logged and shown to the user, and the screen stays open so
     * the password can be entered again.
     */
    @Override
    public void onPasswordEntered(String password) {
        try {
            getService().setArchivePassword(password);
            // Stores the recomputed check, so the flag stays true only if an unencrypted archive
            // is still reported after setting the password.
            setShowWhatsNew(shouldShowWhatsNew());
        } catch (Exception e) {
            LogUtils.e(TAG, "onSetPassword", e);
            AppHelper.showMessage(this, R.string.something_went_wrong);
            return;
        }
        // Reached only when setting the password did not throw.
        finish();
        AppStartUtils.startMainActivity(getBaseContext());
    }

    @Override
    public Toolbar createToolbar(View container, CharSequence title) {
        // Remembered so onBackStackChanged can rebuild the toolbar with the same title.
        mTitle = title;
        return super.createToolbar(container, title);
    }

    @Override
    public void onBackStackChanged() {
        createToolbar(getWindow().getDecorView(), mTitle);
    }

    /**
     * Null until the first createToolbar call, which the prompt fragment makes in onCreateView.
     */
    private CharSequence mTitle;
}
