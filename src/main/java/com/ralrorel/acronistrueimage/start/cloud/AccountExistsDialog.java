/*
 * Sets up a sign-in dialog saying the account already exists. Its retry action reopens sign-in
 * with the login stored in the dialog.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;

import pt.ptempresas.cloudbackup.R;

public class AccountExistsDialog extends SignInDialogFragment
{
    public AccountExistsDialog()
    {
        setHeaderId(R.string.account_already_exist);
        setMessageId(R.string.account_already_exist_content);
        setPositiveId(R.string.sign_in);
        setNegativeId(R.string.action_cancel);
    }

    @Override
    public void onRetry()
    {
        // This needs arguments that hold a "login" entry. The hosting activity must implement
        // SignInStartView, or the cast fails.
        final String login = getArguments().getString("login");
        ((SignInStartView) getActivity()).openSignIn(login);
    }
}
