package com.ralrorel.acronistrueimage.start;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrorel.acronistrueimage.BackupActivity;
import com.ralrorel.acronistrueimage.FeedbackActivity;
import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.acronistrueimage.start.auth.StartView;
import com.ralrorel.custom.view.DelayedProgressDialog;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.observers.NativeApplicationObserver;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Base activity of the sign-in screens. It hosts the start fragments and shows progress,
 * messages and the feedback screen for them.
 */
public class StartSignInActivity extends BackupActivity implements StartView {
    private static final String TAG = StartSignInActivity.class.getName();

    /**
     * Last positive message id, kept so that a later showProgressRes(0) shows the previous message
     * again.
     */
    private int messageResId;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(TAG, "--------------------------------------------- onCreate");

        // Set content view
        setContentView(R.layout.activity_start_page_sign);

        // Get views
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    }

    @Override
    public void onBackPressed() {
        // resetSignIn runs before the check below, so every back press also logs out or resends
        // the state, even when the branch returns early.
        resetSignIn();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            hideLoading();
            fm.popBackStack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void resetSignIn() {
        // Dismiss previous messages
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        try {
            // If getEngine throws EngineNullException, it is only printed, and no log-out or state
            // resend happens.
            EngineService service = engine.getEngine();
            // Log out if the user is not signed out yet, otherwise deliver the current state again
            NativeApplicationObserver.ApplicationState state = service.getApplicationState();
            if (state.Current != NativeApplicationObserver.ApplicationState.Value.SignedOut) {
                service.logOut();
            } else {
                // Delivers the current application state to observers again, which then react as
                // they would to a fresh change.
                service.onStateChanged(service.getApplicationState());
            }
        } catch (EngineNullException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showProgressRes(int messageResId) {
        // Zero or negative ids keep the previous message; if none was ever set, the dialog shows
        // no text.
        if (messageResId > 0) {
            this.messageResId = messageResId;
        }

        // Create progress dialog
        if (progressDialog == null) {
            progressDialog = DelayedProgressDialog.create(this, null);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener((DialogInterface di) -> onProgressCancelled(di));
        }

        // Set the message and show the dialog
        progressDialog.setMessage(this.messageResId > 0 ? getString(this.messageResId) : null);
        progressDialog.show();
    }

    void onProgressCancelled(DialogInterface dialog) {
        resetSignIn();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessageRes(int messageResId) {
        // Shown for 10000 ms; the snackbar is kept so that resetSignIn can dismiss it.
        snackbar = UIHelper.showSnackbar(coordinatorLayout, getString(messageResId), 10000);
    }

    //open the feedback activity
    @Override
    public void openFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    protected void pushFragment(Fragment fragment, String tag) {
        // Every fragment push also logs out or resends the state through resetSignIn.
        resetSignIn();

        FragmentManager fm = getSupportFragmentManager();
        // Pop back stack inclusive of the given tag
        fm.popBackStack(tag, 1);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .replace(R.id.content, fragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }
}
