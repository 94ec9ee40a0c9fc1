/*
 * Base fragment for the login and password forms of the cloud start flow. onCreateView inflates
 * the subclass's layout, and bindViews wires whichever of the login field, password field and
 * action button that layout contains; each accessor and error helper checks for a missing view.
 * Both fields report text changes to one CredentialsTextWatcher built with this fragment, and
 * focus changes come to onFocusChange. updateButtonState enables the button only for acceptable
 * input, and the error helpers set inline errors and tint the field background red or primary.
 * Subclasses supply the layout id, scrim color, toolbar title and button listener.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.acronistrueimage.start.StartPageFragment;
import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.ConfigUtils;
import com.ralrorel.utils.UIHelper;

import pt.ptempresas.cloudbackup.R;

public abstract class CredentialsFormFragment extends StartPageFragment implements View.OnFocusChangeListener {
  private EditText loginField, passwordField;
  private Button signInButton;
  private TextInputLayout loginLayout;
  private TextInputLayout passwordLayout;
  /**
   * Both colors are resolved once, at class load, from AppContext's application, so that
   * application must already be set when this class is first used.
   */
  private static final int errorColor = ContextCompat.getColor(AppContext.getApplication(), R.color.red);
  private static final int primaryColor = ContextCompat.getColor(AppContext.getApplication(), R.color.primary);

  /**
   * This one watcher instance is attached to both the login and the password field.
   */
  private TextWatcher textWatcher = new CredentialsTextWatcher(this);

  /**
   * b is true when the view gains focus. For the login field, an error appears only when focus
   * leaves bad input; every other case clears it. With the use_login_instead_of_email setting, any
   * non-empty login passes; otherwise the login must be a valid email. For the password field,
   * gaining focus clears its error and losing focus changes nothing.
   */
  @Override
  public void onFocusChange(View view, boolean b) {
    switch (view.getId()) {
      case R.id.loginEditText:
        if (ConfigUtils.isEnabledSetting("use_login_instead_of_email")) {
          if (TextUtils.isEmpty(getLogin()) && !b) {
            showLoginError(R.string.login_is_not_valid);
          }
          else {
            clearLoginError();
          }
        }
        else if (!AppHelper.isValidEmail(getLogin()) && !b) {
          showLoginError(R.string.email_not_valid);
        }
        else {
          clearLoginError();
        }
        break;
      case R.id.passwordEditText:
        if (b)
          clearPasswordError();
    }
  }

  /**
   * Each error helper is a no-op until bindViews has found the matching layout, so it can be
   * called on a form that lacks that field.
   */
  protected void showPasswordError(int errorId) {
    if (passwordLayout != null) {
      passwordLayout.setError(getString(errorId));
      // SRC_ATOP tints the field's background drawable with the error color; the clear helpers put
      // back the primary color the same way.
      passwordField.getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_ATOP);
    }
  }

  protected void clearPasswordError() {
    if (passwordLayout != null) {
      passwordLayout.setError(null);
      passwordField.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }
  }

  protected void showLoginError(int errorId) {
    if (loginLayout != null) {
      loginLayout.setError(getString(errorId));
      loginField.getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_ATOP);
    }
  }

  protected void clearLoginError() {
    if (loginLayout != null) {
      loginLayout.setError(null);
      loginField.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Binding happens before the view is returned, so the field references are set by the time the
    // fragment has a view.
    View view = inflater.inflate(getLayoutId(), container, false);
    bindViews(view);
    return view;
  }

  public abstract int getLayoutId();

  /**
   * Returns a single space, which shows as a blank title; ResetPasswordFragment overrides it with
   * a real title.
   */
  public CharSequence getToolbarTitle() {
    return " ";
  }

  protected void bindViews(View view) {
    // The host must implement SignInStartView, or this cast throws ClassCastException.
    SignInStartView listener = (SignInStartView) getListener();
    UIHelper.colorToolbar(listener.createToolbar(view, getToolbarTitle()), getScrimColor());
    signInButton = (Button) view.findViewById(R.id.actionAccountButton);

    loginField = (EditText) view.findViewById(R.id.loginEditText);
    if (loginField != null) {
      loginField.setOnFocusChangeListener(this);
      loginField.addTextChangedListener(textWatcher);
      // A layout with a login field must also contain login_error_text. Clearing the error here
      // also applies the initial primary tint.
      loginLayout = (TextInputLayout) view.findViewById(R.id.login_error_text);
      loginLayout.setErrorEnabled(true);
      clearLoginError();
      // The same setting that relaxes login validation in onFocusChange also swaps the field hint
      // to the plain-login text.
      if (ConfigUtils.isEnabledSetting("use_login_instead_of_email")) {
        loginLayout.setHint(getString(R.string.login_textview_custom));
      }
    }

    passwordField = (EditText) view.findViewById(R.id.passwordEditText);
    if (passwordField != null) {
      passwordField.setOnFocusChangeListener(this);
      passwordField.addTextChangedListener(textWatcher);
      passwordLayout = (TextInputLayout) view.findViewById(R.id.password_error_text);
      passwordLayout.setErrorEnabled(true);
      clearPasswordError();
    }

    // A non-empty login argument, such as the one ResetPasswordFragment.newInstance stores, fills
    // the login field and moves focus to the password field.
    Bundle arguments = getArguments();
    if (arguments != null && arguments.containsKey("login")) {
      String login = arguments.getString("login");
      if (!TextUtils.isEmpty(login)) {
        if (loginField != null)
          loginField.setText(login);
        if (passwordField != null)
          passwordField.requestFocus();
      }
    }

    // This runs last so the button state reflects any login filled in just above.
    updateButtonState();
  }

  protected void setButtonEnabled(boolean enabled) {
    if (signInButton != null) {
      signInButton.setEnabled(enabled);
    }
  }

  /**
   * The button is enabled only when each present field passes. Custom builds accept any non-empty
   * login, and others need a valid email; a password field, when present, must be non-empty after
   * trimming. With no login field, the result stays false whatever the password is.
   */
  protected void updateButtonState() {
    boolean stateEnabled = false;
    if (loginField != null) {
      if (ConfigUtils.isCustomBuild()) {
        stateEnabled = !TextUtils.isEmpty(getLogin());
      } else {
        stateEnabled = AppHelper.isValidEmail(getLogin());
      }
    }

    if (passwordField != null) {
      stateEnabled = stateEnabled && getPassword().length() >= 1;
    }
    setButtonEnabled(stateEnabled);


    // Whichever of the two fields currently has focus has its error cleared by this call.
    View currentFocus = getActivity().getCurrentFocus();
    if (currentFocus == loginField) {
      clearLoginError();
    }
    if (currentFocus == passwordField) {
      clearPasswordError();
    }
  }

  protected void setButtonListener(View.OnClickListener listener) {
    if (signInButton != null) {
      signInButton.setOnClickListener(listener);
    }
  }

  /**
   * Both getters trim whitespace and return an empty string when the form has no such field, so
   * they never return null.
   */
  public String getLogin() {
    return loginField != null ? loginField.getText().toString().trim() : "";
  }

  public String getPassword() {
    return passwordField != null ? passwordField.getText().toString().trim() : "";
  }

  public void setPassword(String newPassword) {
    if (passwordField != null)
      passwordField.setText(newPassword);
  }

  /**
   * The current login and password go into the dialog's arguments, so its retry can sign in with
   * the same values.
   */
  protected void showSignInDialog() {
    SignInDialogFragment dialogFragment = new SignInDialogFragment();
    dialogFragment.setCredentials(getLogin(), getPassword());
    dialogFragment.show(getFragmentManager(), null);
  }
}
