package com.ralrorel.acronistrueimage.start.cloud;

import com.ralrorel.acronistrueimage.start.auth.SignInStartView;

/**
 * Retry submits the stored credentials to sign-up again.
 */
public class SignInPromptDialog extends SignInDialogFragment
{
    @Override
    public void onRetry()
    {
        ((SignInStartView) getActivity()).signUp(getCredentials());
    }
}
