/*
 * Forwards every click on the view it is attached to into the owning cloud start fragment's
 * create-account handler. Instances come only from create, because the constructor is private.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.view.View;

final class CloudSecondaryClickListener implements View.OnClickListener{
    private final CloudStartFragment owner;

    private CloudSecondaryClickListener(final CloudStartFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final CloudStartFragment owner) {
        return new CloudSecondaryClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.onCreateAccountClick(v);
    }
}
