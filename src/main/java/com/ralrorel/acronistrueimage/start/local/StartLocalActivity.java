package com.ralrorel.acronistrueimage.start.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ad;

import com.ralrorel.acronistrueimage.start.StartSignInActivity;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.engine.credentials.BackendEntryPoint;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppStartUtils;

import org.json.JSONObject;

import pt.ptempresas.cloudbackup.R;

public class StartLocalActivity extends StartSignInActivity implements SignUpView {

    private boolean cameraPermissionGranted = false;

    public static Intent createIntent(Context context, boolean startHowTo) {
        final Intent intent = new Intent(context, StartLocalActivity.class);
        intent.putExtra("startHowTo", startHowTo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            e().a().b(R.id.content, this.createContentFragment()).b();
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
        if (android.support.v4.b.a_2.b(this, "android.permission.CAMERA") == 0) {
            this.pushFragment(ScanFragment.newInstance(), "signScan");
        } else {
            android.support.v4.app.a_2.a(this, new String[]{"android.permission.CAMERA"}, 0);
        }

    }

    @Override
    public void onSignUpResult(String url, Credentials credentials, JSONObject config, boolean isNas) {
        try {
            BackendEntryPoint backendEntryPoint = new BackendEntryPoint(url, BackendEntryPoint.BackendEntryPointType.GLOBAL_ROUTER_SERVER, true, isNas);
            backendEntryPoint.setDiscoveryConfig(config);
            SignInManager.getInstance().signIn(credentials, backendEntryPoint);
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ad alertDialogBuilder;
        if (grantResults.length > 0) {
            if (grantResults[0] == 0) {
                this.cameraPermissionGranted = true;
            } else if (!android.support.v4.app.a_2.a(this, permissions[0])) {
                alertDialogBuilder = new ad(this);
                alertDialogBuilder.b(R.string.local_backup_cant_use_camera).a(R.string.settings_button, SettingsDialogClickListener.create(this)).b(R.string.cancel_button, null).c();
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
        if (this.getIntent() != null && this.getIntent().getBooleanExtra("startHowTo", false)) {
            AppStartUtils.startStartActivity(this);
            this.finish();
        } else {
            super.onBackPressed();
        }

    }
}
