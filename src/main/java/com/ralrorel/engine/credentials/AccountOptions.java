/*
 * Holds a language and a country string in two public mutable fields.
 */
package com.ralrorel.engine.credentials;

public class AccountOptions {
    public String Language;
    public String Country;

    public AccountOptions(String language, String country) {
        this.Language = language;
        this.Country = country;
    }
}
