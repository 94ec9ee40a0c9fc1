/*
 * Contract for the host of the cloud sign-in flow. Fragments call it to sign in, sign up, request
 * a password reset with a completion callback, switch between those forms and hide the keyboard.
 */
package com.ralrorel.acronistrueimage.start.auth;

import com.ralrorel.engine.NativeEngine;
import com.ralrorel.engine.credentials.Credentials;

public interface SignInStartView extends StartView {
    void signIn(Credentials credentials);

    void openSignIn(String login);

    void requestPasswordReset(String login, NativeEngine.FutureCallback callback);

    void signUp(Credentials credentials);

    void openResetPassword(String login);

    void openSignUp();

    void hideKeyboard();
}
