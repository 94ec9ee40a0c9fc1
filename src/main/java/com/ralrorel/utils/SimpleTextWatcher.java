/*
 * Adapts a Runnable to TextWatcher so that a text field can be hooked with one action; the
 * before-change and on-change callbacks do nothing.
 */
package com.ralrorel.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the given action after each change of the text.
 */
public class SimpleTextWatcher implements TextWatcher {

    private final Runnable onChanged;

    public SimpleTextWatcher(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable is not passed on, so the action gets neither the text nor the changed
        // range.
        onChanged.run();
    }
}
