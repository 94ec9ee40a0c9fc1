/*
 * Routes clicks on the local start page's already-have button to the fragment's onSignInClick.
 * Build it through create, because the constructor is private.
 */
package com.ralrorel.acronistrueimage.start.local;

import android.view.View;

final class SignInClickListener implements View.OnClickListener {
    private final StartPageLocalFragment fragment;

    private SignInClickListener(final StartPageLocalFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final StartPageLocalFragment fragment) {
        return new SignInClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onSignInClick(v);
    }
}
