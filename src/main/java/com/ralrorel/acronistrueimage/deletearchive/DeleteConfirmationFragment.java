/*
 * Screen that asks for the account password before an archive is deleted. It shows the engine
 * account's user name and keeps the delete button enabled only while the password field is
 * non-empty. On a click or the keyboard's Done action it hands itself to the
 * DeleteArchiveListener. DeleteArchiveTask later reads getPassword and, on a rejected password,
 * calls showPasswordError; editing the focused field clears that error again. The host activity
 * must implement ToolbarFinder, and engine is set by injection in onCreate.
 */
package com.ralrorel.acronistrueimage.deletearchive;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.ToolbarFinder;
import com.ralrorel.acronistrueimage.start.AnimatedFragment;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.KeyboardUtils;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.SimpleTextWatcher;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public class DeleteConfirmationFragment extends AnimatedFragment
{
    private static final String TAG = DeleteConfirmationFragment.class.getName();

    /**
     * Filled by AppContext's injector in onCreate, so it is available from onCreateView onward.
     */
    EngineServiceApi engine;

    private ToolbarFinder toolbarHost;
    private DeleteArchiveListener listener;
    private TextView accountNameView;
    private EditText passwordField;
    private TextInputLayout passwordErrorLayout;
    private Button deleteButton;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Attaching to a host that is not a ToolbarFinder fails right away with a
            // ClassCastException, rather than later in onCreateView.
            toolbarHost = (ToolbarFinder) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement SetToolbarWithTitle interface!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppContext.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_delete_confirmation, container, false);

        toolbarHost.createToolbar(getActivity().getWindow().getDecorView(), getString(R.string.delete_confirmation));

        accountNameView = (TextView) view.findViewById(R.id.account_name);
        accountNameView.setText(getAccountName());
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.addTextChangedListener(new SimpleTextWatcher(new Runnable()
        {
            @Override
            public void run()
            {
                updateDeleteButtonState();
            }
        }));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                return onPasswordEditorAction(v, actionId, event);
            }
        });
        passwordErrorLayout = (TextInputLayout) view.findViewById(R.id.password_error_text);

        deleteButton = (Button) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeleteClicked(v);
            }
        });

        // Run once after setup so an empty field starts with the delete button disabled.
        updateDeleteButtonState();

        return view;
    }

    boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only Done with an enabled button triggers deletion; returning false otherwise leaves the
        // key to the default editor handling.
        if ((actionId != EditorInfo.IME_ACTION_DONE) ||
            !deleteButton.isEnabled())
        {
            return false;
        }

        deleteButton.performClick();

        return true;
    }

    void onDeleteClicked(View v)
    {
        // Without a listener the click does nothing.
        if (listener != null)
        {
            listener.onDeleteArchive(this);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Hides the soft keyboard while the password field still exists, before the view is torn
        // down.
        KeyboardUtils.hide(passwordField);

        super.onDestroyView();
    }

    public void setListener(DeleteArchiveListener listener)
    {
        this.listener = listener;
    }

    private String getAccountName()
    {
        String accountName = null;

        try
        {
            // Returns null when the engine is unavailable; the exception is only logged.
            accountName = engine.getEngine().getCredentials().UserName;
        }
        catch (EngineNullException e)
        {
            LogUtils.e(TAG, "getAccountName", e);
        }

        return accountName;
    }

    public void updateDeleteButtonState()
    {
        // Any non-empty password enables the button; the null checks let this run before the view
        // exists.
        boolean enabled = passwordField != null &&
                          passwordField.getText().length() >= 1;

        if (deleteButton != null)
        {
            deleteButton.setEnabled(enabled);
        }

        View currentFocus = getActivity() != null
                            ? getActivity().getCurrentFocus()
                            : null;

        // The error is cleared only for edits made while the password field has focus, so an error
        // set by showPasswordError persists until the user types again.
        if (currentFocus == passwordField)
        {
            clearPasswordError();
        }
    }

    public void clearPasswordError()
    {
        // Both error methods do nothing until the view is created. They also tint the field's
        // background, primary colour when clear and red on error.
        if (passwordErrorLayout != null)
        {
            passwordErrorLayout.setError(null);
            passwordField.getBackground().setColorFilter(UIHelper.COLOR_PRIMARY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void showPasswordError(int stringId)
    {
        if (passwordErrorLayout != null)
        {
            passwordErrorLayout.setError(getString(stringId));
            passwordField.getBackground().setColorFilter(UIHelper.COLOR_RED, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public String getPassword()
    {
        // Returns an empty string when no view has been created.
        return passwordField != null
               ? passwordField.getText().toString()
               : "";
    }
}
