/*
 * Text watcher that has CredentialsFormFragment update its button once each edit is finished; the
 * before and during callbacks are left empty.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the form's button after each change of a credentials field.
 */
class CredentialsTextWatcher implements TextWatcher
{
    final CredentialsFormFragment fragment;

    CredentialsTextWatcher(CredentialsFormFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs after every change, so the button state follows each keystroke.
        fragment.updateButtonState();
    }
}
