/*
 * Receives the outcome of a password reset request and hides the loading indicator. On success it
 * shows the reset success screen; on an unknown failure it shows the reset error dialog. Both use
 * the same login. A null exception means success.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.support.v4.app.FragmentManager;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.NativeEngine.FutureCallback;
import com.ralrorel.exceptions.PasswordResetException;
import com.ralrorel.exceptions.PasswordResetException.Reason;

class PasswordResetCallback implements FutureCallback<PasswordResetException>
{
    final ResetErrorRetryListener host;
    final SignInStartView activity;
    final FragmentManager fragmentManager;
    final String login;

    PasswordResetCallback(ResetErrorRetryListener host, SignInStartView activity, FragmentManager fragmentManager, String login)
    {
        this.host = host;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.login = login;
    }

    @Override
    public void done(PasswordResetException e)
    {
        // handleResult is public, so it can also be called directly; a null argument still means
        // success.
        handleResult(e);
    }

    public void handleResult(PasswordResetException error)
    {
        activity.hideLoading();
        if (error != null)
        {
            // Failures with any other reason only hide the loading indicator, and no message is
            // shown.
            if (error.getReason() == Reason.UnknownFailure)
            {
                ResetPasswordFragment.showResetErrorDialog(fragmentManager, login);
            }
        }
        else
        {
            ResetPasswordFragment.showResetSuccess(activity, login);
        }
    }
}
