/*
 * Checked exception whose only content is the message passed in.
 */
package com.ralrorel.exceptions;

public class TemporaryFailureException extends Exception {
    public TemporaryFailureException(String message) {
        super(message);
    }
}
