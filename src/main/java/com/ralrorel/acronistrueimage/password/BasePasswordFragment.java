/*
 * Base screen for entering an archive's password. It inflates the password layout and shows the
 * archive name and last backup time that a subclass supplies. The OK button and the keyboard's
 * Done key share one path, which refuses an empty password before calling the subclass's
 * startPasswordCheck. Subclasses read the input with getPassword and shouldSavePassword and report
 * problems with showMessage; all three can be called while no view exists.
 */
package com.ralrorel.acronistrueimage.password;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.utils.KeyboardUtils;
import com.ralrorel.utils.UIHelper;

import java.util.Date;

import javax.inject.Inject;

import pt.ptempresas.cloudbackup.R;

/**
 * Asks for the password of one archive. Subclasses name the archive and check the password;
 * Cancel pops the back stack entry the fragment was shown with.
 */
public abstract class BasePasswordFragment extends AnimatedFragment {

    /**
     * Package-private and non-final so a members injector can assign it; nothing in this class
     * reads it.
     */
    @Inject
    EngineServiceApi engine;

    private TextView archiveNameView;
    private TextView lastBackupView;
    private TextInputLayout passwordLayout;
    private EditText passwordField;
    private CheckBox savePasswordBox;

    protected abstract String getArchiveName();

    /**
     * Formatted by UIHelper.lastBackupToString into the last_backup string.
     */
    protected abstract Date getLastBackupTime();

    /**
     * Called only after the password is non-empty and the keyboard is hidden; the subclass runs
     * the check and reports the outcome itself.
     */
    protected abstract void startPasswordCheck();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        archiveNameView = (TextView) view.findViewById(R.id.archiveName);
        lastBackupView = (TextView) view.findViewById(R.id.lastBackupText);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_error_text);
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(this::onPasswordEditorAction);
        savePasswordBox = (CheckBox) view.findViewById(R.id.save_password);
        view.findViewById(R.id.ok_button).setOnClickListener(this::onOkClicked);
        view.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);

        updateViews();
    }

    boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false so the field keeps its default handling; Done goes through
        // the same path as the OK button and is consumed.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        onOkClicked(v);
        return true;
    }

    /**
     * An empty password is not checked.
     */
    void onOkClicked(View v) {
        // Clears the previous error first, so an earlier message does not stay under the field
        // after a new attempt.
        passwordLayout.setError(null);
        if (TextUtils.isEmpty(getPassword())) {
            // Shows the prompt to enter a password instead of starting a check.
            showMessage(R.string.input_password);
            return;
        }
        KeyboardUtils.hide(passwordField);
        startPasswordCheck();
    }

    void onCancelClicked(View v) {
        // Hides the keyboard before leaving, so it does not stay open over the screen below.
        KeyboardUtils.hide(passwordField);
        getFragmentManager().popBackStack();
    }

    /**
     * Does nothing until the views exist; onViewCreated calls it again.
     */
    protected void updateViews() {
        if (archiveNameView != null) {
            archiveNameView.setText(getArchiveName());
            lastBackupView.setText(getString(R.string.last_backup,
                    UIHelper.lastBackupToString(getContext(), getLastBackupTime())));
        }
    }

    /**
     * Returns an empty string before the view exists.
     */
    protected String getPassword() {
        return passwordField != null ? passwordField.getText().toString() : "";
    }

    protected boolean shouldSavePassword() {
        // Returns false before the view exists, so nothing is saved unless the box is actually
        // checked.
        return savePasswordBox != null && savePasswordBox.isChecked();
    }

    /**
     * Shows the message under the password field.
     */
    protected void showMessage(int resId) {
        // Before the view exists the message is dropped.
        if (passwordLayout != null) {
            passwordLayout.setError(getString(resId));
        }
    }
}
