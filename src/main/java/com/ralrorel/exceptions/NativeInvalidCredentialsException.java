/*
 * Checked exception whose only content is the message passed in.
 */
package com.ralrorel.exceptions;

public class NativeInvalidCredentialsException extends Exception {

    public NativeInvalidCredentialsException(String msg)
    {
        super(msg);
    }
}
