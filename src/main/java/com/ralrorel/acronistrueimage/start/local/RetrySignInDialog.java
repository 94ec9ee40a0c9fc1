/*
 * Error dialog offered after a sign-in from a scanned code fails. It carries the decoded code as a
 * JSON string in its arguments under arg_json. Retry rebuilds a helper from that string and
 * repeats the sign-in through the scan fragment's static routine, while cancel resets the host's
 * sign-in flow. The message text is chosen by whether the code was for a NAS.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.app.Activity;

import com.ralrorel.acronistrueimage.ErrorDialogFragment;
import com.ralrorel.acronistrueimage.start.auth.SignUpView;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.QrCodeHelper;

import org.json.JSONException;

import pt.ptempresas.cloudbackup.R;

public class RetrySignInDialog extends ErrorDialogFragment {

    public static RetrySignInDialog newInstance(String credentialsJson, boolean isNAS) {
        RetrySignInDialog retrySinInDialog = new RetrySignInDialog();
        retrySinInDialog.setHeaderId(R.string.local_backup_retry_sign_in_title);
        retrySinInDialog.setMessageId(isNAS ? R.string.local_backup_retry_sign_in_nas_message : R.string.local_backup_retry_sign_in_message);
        retrySinInDialog.getArguments().putString("arg_json", credentialsJson);
        return retrySinInDialog;
    }

    @Override
    public void onRetry() {
        Activity activity = this.getActivity();

        try {
            String credentialsJson = this.getArguments().getString("arg_json");
            QrCodeHelper qrCodeHelper = new QrCodeHelper(credentialsJson);
            ScanFragment.signInWithHelper((SignUpView)activity, qrCodeHelper);
        } catch (JSONException e) {
            LogUtils.e(ScanFragment.TAG, "onPositiveClick", e);
        }

    }

    @Override
    public void onCancel() {
        SignUpView signUpView = (SignUpView)this.getActivity();
        signUpView.resetSignIn();
    }
}
