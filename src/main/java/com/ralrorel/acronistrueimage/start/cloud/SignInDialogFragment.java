/*
 * Error dialog for a failed sign-in. It keeps the login and password in its arguments, and
 * retrying rebuilds Credentials from them and calls signIn on the hosting activity.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;

import com.ralrorel.acronistrueimage.ErrorDialogFragment;
import com.ralrorel.acronistrueimage.start.auth.SignInStartView;
import com.ralrorel.engine.credentials.Credentials;

public class SignInDialogFragment extends ErrorDialogFragment {
  @SuppressWarnings("unchecked")
  @Override
  public void onRetry() {
    SignInStartView activity = (SignInStartView) getActivity();
    activity.signIn(getCredentials());
  }

  public void setCredentials(String login, String password) {
    // An existing argument bundle is reused so that values already in it are kept; a new one is
    // created only when none exists.
    Bundle args = getArguments();
    if (args == null) {
      args = new Bundle();
      setArguments(args);
    }

    args.putString("login", login);
    args.putString("password", password);
  }

  public Credentials getCredentials() {
    // setCredentials must run before this, because the bundle is read here without a null check.
    final Bundle args = getArguments();
    String login = args.getString("login");
    String password = args.getString("password");
    return new Credentials(login, password);
  }
}
