/*
 * Collects the backup encryption choice and, for encrypted backups, a password typed twice, then
 * hands the outcome to the host activity. onAttach casts the host to ToolbarFinder and
 * PasswordCallback. onViewCreated wires a shared click listener, text watchers and a Done-key
 * listener, and onViewStateRestored runs refresh once the radio buttons hold their restored state.
 * Clicks and the Done key lead either to refresh, which shows or hides the password fields, or to
 * submit, which validates the input and reports it. The view fields are set in onViewCreated, so
 * refresh and submit must not run before it.
 */
package com.ralrorel.acronistrueimage.password;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.ToolbarFinder;
import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.utils.KeyboardUtils;
import com.ralrorel.utils.SimpleTextWatcher;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

/**
 * Asks for the password of new encrypted backups, entered twice. With allowUnencrypted the user
 * may choose unencrypted backups instead. The host activity gets the result through
 * PasswordCallback: the password, or null for unencrypted backups.
 */
public class BackupTypeChooser extends AnimatedFragment {
    /**
     * Bundle key written by newInstance and read in onViewCreated.
     */
    private static final String ARG_ALLOW_UNENCRYPTED = "allow_unencrypted";

    /**
     * Both fields hold the host activity itself, cast in onAttach.
     */
    private ToolbarFinder toolbarHost;
    private PasswordCallback callback;

    /**
     * These view references are set in onViewCreated and read by refresh and submit, so those two
     * need the view to exist.
     */
    private RadioButton encryptedButton;
    private View passwordGroup;
    private TextInputLayout passwordLayout;
    private EditText passwordField;
    private TextInputLayout confirmLayout;
    private EditText confirmField;

    /**
     * The fragment must be created here: onViewCreated reads the flag from getArguments(), which
     * is null unless setArguments was called. Kept in the arguments, the flag also survives the
     * fragment being re-created.
     */
    public static Fragment newInstance(boolean allowUnencrypted) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALLOW_UNENCRYPTED, allowUnencrypted);
        BackupTypeChooser fragment = new BackupTypeChooser();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both interfaces.
        try {
            // A host missing either interface fails at attach time with a message, rather than
            // later at the first call.
            toolbarHost = (ToolbarFinder) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SetToolbarWithTitle interface!");
        }
        try {
            callback = (PasswordCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PasswordCallback interface!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_backup_type_chooser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is set up on the activity's decor view and titled with the encryption
        // string.
        toolbarHost.createToolbar(getActivity().getWindow().getDecorView(), getString(R.string.encryption));

        // Only the choice is hidden. refresh still follows encryptedButton's checked state, so the
        // layout's initial selection decides whether the password fields show.
        if (!getArguments().getBoolean(ARG_ALLOW_UNENCRYPTED)) {
            view.findViewById(R.id.backup_type_group).setVisibility(View.GONE);
        }

        // One listener serves both radio buttons and the OK button; handleClick tells them apart
        // by id.
        View.OnClickListener clickListener = ClickListener.create(this);
        view.findViewById(R.id.backup_type_unencrypted).setOnClickListener(clickListener);
        // Kept as a field because refresh and submit read its checked state.
        encryptedButton = (RadioButton) view.findViewById(R.id.backup_type_encrypted);
        encryptedButton.setOnClickListener(clickListener);
        view.findViewById(R.id.ok_button).setOnClickListener(clickListener);

        passwordGroup = view.findViewById(R.id.password_layout);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_error_text);
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.addTextChangedListener(new SimpleTextWatcher(ReloadRunnable.create(this)));
        confirmLayout = (TextInputLayout) view.findViewById(R.id.confirm_password_error_text);
        confirmField = (EditText) view.findViewById(R.id.confirm_password);
        confirmField.addTextChangedListener(new SimpleTextWatcher(DismissRunnable.create(this)));
        // Done on the confirmation field submits, so the form can be finished from the keyboard.
        confirmField.setOnEditorActionListener(EditorActionListener.create(this));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The checked option is known only once the views' state is restored.
        refresh();
    }

    /**
     * The OK button submits. Any other view, here one of the radio buttons, refreshes so that the
     * fields follow the new choice.
     */
    void handleClick(View view) {
        if (view.getId() == R.id.ok_button) {
            submit();
        } else {
            refresh();
        }
    }

    /**
     * The keyboard's Done key on the confirmation field submits.
     */
    boolean handleEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other actions return false and keep the default handling; Done submits and is consumed.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        submit();
        return true;
    }

    /**
     * Shows the password fields only for encrypted backups and clears their errors.
     */
    void refresh() {
        // GONE also removes the fields from the layout, so no blank space is left in their place.
        passwordGroup.setVisibility(encryptedButton.isChecked() ? View.VISIBLE : View.GONE);
        // Errors are cleared on every refresh, so switching the type drops messages left by an
        // earlier submit.
        passwordLayout.setError(null);
        confirmLayout.setError(null);
    }

    private void submit() {
        // For unencrypted backups the typed fields are ignored, and null tells the host that no
        // password is used.
        if (!encryptedButton.isChecked()) {
            callback.onPasswordEntered(null);
            return;
        }

        String password = passwordField.getText().toString();
        // The length check comes first. A too-short password gets only that error even if the
        // confirmation also differs, and the match is checked only for a password that is long
        // enough.
        if (password.length() < UIHelper.MIN_PASSWORD_LENGTH) {
            passwordLayout.setError(getString(R.string.password_too_short));
        } else if (!password.equals(confirmField.getText().toString())) {
            // The error goes under the confirmation field because that is the field that differs.
            confirmLayout.setError(getString(R.string.passwords_do_not_match));
        } else {
            // Hides the keyboard before handing the password over.
            KeyboardUtils.hide(getView());
            callback.onPasswordEntered(password);
        }
    }
}
