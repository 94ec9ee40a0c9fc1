/*
 * Host activity for the cloud account start flow. On a fresh start it places CloudStartFragment in
 * the content container. The sign-in, sign-up and password-reset forms are pushed later as
 * fragments under fixed tags, and the keyboard is hidden before every push and back press.
 * Sign-in, sign-up and reset requests go straight to the engine from engine.getEngine(); an
 * EngineNullException there is caught and only its stack trace is printed.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralrorel.acronistrueimage.start.StartSignInActivity;
import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.credentials.AccountOptions;
import com.ralrorel.engine.credentials.Credentials;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.KeyboardUtils;

import java.util.Locale;

import pt.ptempresas.cloudbackup.R;

public class StartCloudActivity extends StartSignInActivity implements SignInStartView {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This is skipped on recreation, because the fragment manager restores the earlier fragments
    // itself and replacing them would restart the flow.
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.content, new CloudStartFragment())
              .commit();
  }

  @Override
  public void onBackPressed() {
    hideKeyboard();
    super.onBackPressed();
  }

  @Override
  protected void pushFragment(Fragment fragment, String tag) {
    hideKeyboard();
    super.pushFragment(fragment, tag);
  }

  @Override
  public void openSignIn(String login) {
    // Sign-in and sign-up are pushed under the same signInUp tag.
    pushFragment(SignInFragment.newInstance(login), "signInUp");
  }

  @Override
  public void signIn(Credentials credentials) {
    try {
      engine.getEngine().signIn(credentials);
    } catch (EngineNullException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void openSignUp() {
    pushFragment(SignUpFragment.newInstance(), "signInUp");
  }

  @Override
  public void signUp(Credentials credentials) {
    try {
      // The account language comes from the device's default locale, passed through
      // getValidLanguage.
      String language = AppHelper.getValidLanguage(Locale.getDefault());
      AccountOptions accountOptions = new AccountOptions(language, "");
      engine.getEngine().signUp(credentials, accountOptions);
    } catch (EngineNullException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void openResetPassword(String login) {
    pushFragment(ResetPasswordFragment.newInstance(login), "resetPassword");
  }

  @Override
  public void requestPasswordReset(String accountId, NativeEngine.FutureCallback futureCallback) {
    try {
      engine.getEngine().resetPassword(accountId, futureCallback);
    } catch (EngineNullException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void hideKeyboard() {
    // Hides the keyboard for whichever view currently has focus.
    KeyboardUtils.hide(getCurrentFocus());
  }
}
