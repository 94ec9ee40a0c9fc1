/*
 * Retry action for the reset error dialog. It reads the login saved in the dialog's arguments and
 * sends the reset again through the hosting activity, with a PasswordResetCallback built from this
 * listener, the activity, the fragment manager and the login to handle the new result.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;

class ResetErrorRetryListener implements DialogInterface.OnClickListener {
    final ResetErrorDialogFragment fragment;

    ResetErrorRetryListener(ResetErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String login = fragment.getArguments().getString("login");
        SignInStartView activity = (SignInStartView) fragment.getActivity();
        FragmentManager fragmentManager = fragment.getFragmentManager();
        // Nothing is sent if the dialog is no longer attached to an activity or its arguments hold
        // no login.
        if (activity != null && login != null) {
            ResetPasswordFragment.requestReset(activity, login,
                    new PasswordResetCallback(this, activity, fragmentManager, login));
        }
    }
}
