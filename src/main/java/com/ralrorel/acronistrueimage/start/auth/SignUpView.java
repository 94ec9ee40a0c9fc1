/*
 * Contract for a sign-up screen. It receives the outcome as a raw payload, the credentials, parsed
 * JSON and a success flag, and it can show or hide a progress dialog.
 */
package com.ralrorel.acronistrueimage.start.auth;

import com.ralrorel.engine.credentials.Credentials;

import org.json.JSONObject;

public interface SignUpView extends StartView {
    void onSignUpResult(String payload, Credentials credentials, JSONObject jsonObject, boolean isSuccess);

    void showProgressDialog();

    void hideProgressDialog();
}
