/*
 * Carries a Reason for a failed reset; the message is always the same fixed text, so callers read
 * getReason.
 */
package com.ralrorel.exceptions;

public class PasswordResetException extends Exception {
    private Reason reason;

    public PasswordResetException(Reason reason)
    {
        super("PasswordResetException");
        this.reason = reason;
    }

    public Reason getReason(){
        return reason;
    }

    public enum Reason {
        InvalidEmail,
        AccountDoesNotExist,
        UnknownFailure,
    }
}
