/*
 * Callback interface that receives the password string once the user enters it.
 */
package com.ralrorel.acronistrueimage.password;

public interface PasswordCallback {
    void onPasswordEntered(final String password);
}
