/*
 * Receives the asynchronous company-info result for the about screen: done casts the untyped
 * result and passes it on, the owner's progress bar is hidden, and the info is filled in only
 * while the owning fragment is visible.
 */
package com.ralrorel.acronistrueimage.account;

import android.view.LayoutInflater;
import android.view.View;

import com.ralrorel.engine.CompanyInfo;
import com.ralrorel.engine.NativeEngine.FutureCallback;

class AboutCompanyInfoListener implements FutureCallback {

    final AboutFragment owner;
    final LayoutInflater inflater;
    final View view;

    AboutCompanyInfoListener(final AboutFragment owner,
                             final LayoutInflater inflater,
                             final View view) {
        this.owner = owner;
        this.inflater = inflater;
        this.view = view;
    }

    @Override
    public void done(Object result) {
        // A result that is not a CompanyInfo makes this cast throw ClassCastException; a null
        // result passes through as null.
        onInfoReceived((CompanyInfo) result);
    }

    public void onInfoReceived(CompanyInfo companyInfo) {
        owner.hideProgressBar();
        if (owner.isVisible()) {
            owner.populateCompanyInfo(inflater, view, companyInfo);
        }
    }
}
