/*
 * Click listener that forwards each click, with its view, to BackupTypeChooser.handleClick,
 * keeping the chooser's click handling in one method.
 */
package com.ralrorel.acronistrueimage.password;

import android.view.View;

final class ClickListener implements View.OnClickListener {
    private final BackupTypeChooser chooser;

    private ClickListener(BackupTypeChooser chooser) {
        this.chooser = chooser;
    }

    public static View.OnClickListener create(BackupTypeChooser chooser) {
        return new ClickListener(chooser);
    }

    @Override
    public void onClick(View view) {
        chooser.handleClick(view);
    }
}
