/*
 * A dialog that cannot be dismissed by back or outside touch and asks the user for a password.
 * Apply stores a non-empty password in the engine settings and closes the dialog. The logout
 * button signs out and closes it. onAttach requires the host to implement EngineController.
 * onStart then attaches the real button handlers in place of the builder's default ones, so an
 * empty entry keeps the dialog open and shows a prompt.
 */
package com.ralrorel.acronistrueimage.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorel.acronistrueimage.screens.AnalyticsDialogFragment;
import com.ralrorel.engine.control.EngineController;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.KeyboardUtils;
import com.ralrorel.utils.LogUtils;

import pt.ptempresas.cloudbackup.R;

public class PasswordDialogFragment extends AnalyticsDialogFragment {

    private static final String TAG = PasswordDialogFragment.class.getName();

    private EngineController listener;

    private EditText passwordEditText = null;

    private final View.OnClickListener okListener = (v) -> onOkClicked(v);

    private final View.OnClickListener cancelListener = (v) -> onCancelClicked(v);

    /**
     * Empty input shows a prompt and returns while the dialog stays open. Otherwise the keyboard
     * is hidden, the password is passed to SetPassword, and the dialog closes.
     */
    void onOkClicked(View view) {
        String password = passwordEditText.getText().toString();

        if (TextUtils.isEmpty(password)) {
            AppHelper.showMessage(this.getContext(), R.string.input_password);
            return;
        }

        KeyboardUtils.hide(passwordEditText);

        PasswordDialogFragment.this.listener.getSettings().SetPassword(password);

        dismiss();
    }

    void onCancelClicked(View view) {
        // Makes the same signOut(null) call as the sign-out action in AccountFragment.
        PasswordDialogFragment.this.listener.signOut(null);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement EngineController. A failed cast is rethrown with a
            // message that names the host.
            listener = (EngineController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentEventListener interface.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.d(TAG, "--------------------------------------------- onCreateDialog");
        // The buttons get null listeners here because AlertDialog's default button handling closes
        // the dialog on any click, which would skip the empty-password check. The real handlers
        // are set in onStart.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.logout_button, null);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_authentification_failure, null);

        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        builder.setView(view);

        final Dialog dialog = builder.create();
        // Both flags are off, so the user can leave only through the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getButton returns the buttons only once the dialog is shown, which DialogFragment does
        // during super.onStart, so this has to come after that call.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(okListener);
        button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setOnClickListener(cancelListener);
    }
}
