/*
 * Editor action listener that passes the text view, action id and key event to
 * BackupTypeChooser.handleEditorAction. It returns that method's result, which tells the framework
 * whether the action was consumed.
 */
package com.ralrorel.acronistrueimage.password;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    private final BackupTypeChooser chooser;

    private EditorActionListener(BackupTypeChooser chooser) {
        this.chooser = chooser;
    }

    public static TextView.OnEditorActionListener create(BackupTypeChooser chooser) {
        return new EditorActionListener(chooser);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return chooser.handleEditorAction(textView, i, keyEvent);
    }
}
