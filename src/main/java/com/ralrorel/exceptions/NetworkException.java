/*
 * Checked exception whose only content is the message passed in.
 */
package com.ralrorel.exceptions;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
