/*
 * Pairs a user name with a password in two public mutable fields.
 */
package com.ralrorel.engine.credentials;

public class Credentials {
    public String UserName;
    public String Password;

    public Credentials(String userName, String password) {
        UserName = userName;
        Password = password;
    }
}
