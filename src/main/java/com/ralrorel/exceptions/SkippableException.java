/*
 * Checked exception carrying a message; GetVCardException extends it.
 */
package com.ralrorel.exceptions;

public class SkippableException extends Exception {
    public SkippableException(String msg) {
        super(msg);
    }
}
