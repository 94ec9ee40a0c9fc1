/*
 * Error dialog shown when QR scanning times out or fails too often. Retry asks the hosting sign-up
 * activity to reset its sign-in flow, and cancel returns to the app's start activity.
 */
package com.ralrorel.acronistrueimage.start.local;

import com.ralrorel.acronistrueimage.ErrorDialogFragment;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.utils.AppStartUtils;

import pt.ptempresas.cloudbackup.R;

public class RetryScanDialog extends ErrorDialogFragment {

    public static RetryScanDialog newInstance(){
        RetryScanDialog retrySinInDialog = new RetryScanDialog();
        retrySinInDialog.setHeaderId(R.string.local_backup_retry_scan_title);
        retrySinInDialog.setMessageId(R.string.local_backup_retry_scan_message);
        return retrySinInDialog;
    }

    @Override
    public void onRetry() {
        // The hosting activity must implement SignUpView, or this cast fails.
        SignUpView signUpView = (SignUpView)this.getActivity();
        signUpView.resetSignIn();
    }

    @Override
    public void onCancel() {
        AppStartUtils.startStartActivity(getActivity());
    }
}
