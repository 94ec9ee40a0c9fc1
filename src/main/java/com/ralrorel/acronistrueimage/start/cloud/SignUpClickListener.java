package com.ralrorel.acronistrueimage.start.cloud;

import android.view.View;

/**
 * Forwards clicks on the form button to SignUpFragment.signUp.
 */
class SignUpClickListener implements View.OnClickListener
{
    final SignUpFragment fragment;

    SignUpClickListener(SignUpFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.signUp();
    }
}
