/*
 * Click handler for the reset button. A login that is a valid email clears the error, hides the
 * keyboard and starts the reset with the fragment itself as the callback; any other login shows
 * the invalid-email error and sends nothing.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.view.View;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.utils.AppHelper;

import pt.ptempresas.cloudbackup.R;

class ResetPasswordClickListener implements View.OnClickListener {
    final ResetPasswordFragment fragment;

    ResetPasswordClickListener(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (AppHelper.isValidEmail(fragment.getLogin())) {
            fragment.clearLoginError();
            ((SignInStartView) fragment.getListener()).hideKeyboard();
            ResetPasswordFragment.requestReset((SignInStartView) fragment.getListener(), fragment.getLogin(), fragment);
        } else {
            fragment.showLoginError(R.string.email_not_valid);
        }
    }
}
