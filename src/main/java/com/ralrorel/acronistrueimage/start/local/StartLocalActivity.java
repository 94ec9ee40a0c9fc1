/*
 * Hosts the local-backup sign-in flow as a stack of fragments and serves as their SignUpView. The
 * startHowTo extra decides whether it opens on the how-to page or the local start page.
 * showProgressDialog pushes the how-to page, and hideProgressDialog pushes the scan page once
 * camera permission is held, otherwise requesting it. A granted permission is recorded in a flag
 * and acted on in onPostResume. onSignUpResult turns scanned credentials into a backend entry
 * point and starts sign-in.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.ralrorel.acronistrueimage.start.StartSignInActivity;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppStartUtils;

import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class StartLocalActivity extends StartSignInActivity implements SignUpView {

    /**
     * Set when the camera prompt is granted and consumed by onPostResume.
     */
    private boolean cameraPermissionGranted = false;

    public static Intent createIntent(Context context, boolean startHowTo) {
        final Intent intent = new Intent(context, StartLocalActivity.class);
        intent.putExtra("startHowTo", startHowTo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragments, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, this.createContentFragment()).commit();
        }
    }

    private Fragment createContentFragment() {
        final Intent intent = getIntent();
        Fragment fragment = intent != null && intent.getBooleanExtra("startHowTo", false) ? HowToFragment.newInstance() : StartPageLocalFragment.newInstance();
        return fragment;
    }

    @Override
    public void showProgressDialog() {
        this.pushFragment(HowToFragment.newInstance(), "howTo");
    }

    @Override
    public void hideProgressDialog() {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
            this.pushFragment(ScanFragment.newInstance(), "signScan");
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 0);
        }

    }

    @Override
    public void onSignUpResult(String url, Credentials credentials, JSONObject config, boolean isNas) {
        try {
            // The scanned URL becomes a global-router entry point, flagged as NAS when the code
            // says so.
            BackendEntryPoint backendEntryPoint = new BackendEntryPoint(url, BackendEntryPoint.BackendEntryPointType.GLOBAL_ROUTER_SERVER, true, isNas);
            backendEntryPoint.setDiscoveryConfig(config);
            SignInManager.getInstance().signIn(credentials, backendEntryPoint);
        } catch (EngineNullException e) {
            // A missing engine only prints the stack trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AlertDialog.Builder alertDialogBuilder;
        // An empty result array, which the platform can deliver when the request is interrupted,
        // is ignored.
        if (grantResults.length > 0) {
            if (grantResults[0] == 0) {
                // The scan page is not pushed here but from onPostResume, after the activity has
                // resumed.
                this.cameraPermissionGranted = true;
            } else if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(R.string.local_backup_cant_use_camera).setPositiveButton(R.string.settings_button, SettingsDialogClickListener.create(this)).setNegativeButton(R.string.cancel_button, null).show();
            }
        }

    }

    void onSettingsDialogClick(DialogInterface dialog, int which) {
        AppStartUtils.startAppSettings(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (this.cameraPermissionGranted) {
            this.cameraPermissionGranted = false;
            this.hideProgressDialog();
        }

    }

    @Override
    public void onBackPressed() {
        // When the activity opened straight onto the how-to page there is no start page beneath
        // it. So back goes to the start activity, and this one finishes.
        if (this.getIntent() != null && this.getIntent().getBooleanExtra("startHowTo", false)) {
            AppStartUtils.startStartActivity(this);
            this.finish();
        } else {
            super.onBackPressed();
        }

    }
}
