/*
 * Checked exception whose only content is the message passed in.
 */
package com.ralrorel.exceptions;

public class NativeInvalidPasswordException extends Exception {

    public NativeInvalidPasswordException(String msg)
    {
        super(msg);
    }
}
