/*
 * Click listener bound to one contact-detail view. A click passes both that bound view and the
 * view that was actually clicked to the activity's disableAndRestore.
 */
package com.ralrorel.acronistrueimage;

import android.view.View;

final class ContactDetailClickListener implements View.OnClickListener{

    //region Fields

    private final ContactDetailBrowseActivity activity;
    /**
     * The view captured when the listener is created. It can differ from the clicked view v given
     * to onClick.
     */
    private final View view;

    //endregion

    private ContactDetailClickListener(ContactDetailBrowseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public static View.OnClickListener create(ContactDetailBrowseActivity activity, View view){
        return new ContactDetailClickListener(activity, view);
    }

    //region Overridden methods

    @Override
    public void onClick(View v) {
        activity.disableAndRestore(view, v);
    }

    //endregion
}
