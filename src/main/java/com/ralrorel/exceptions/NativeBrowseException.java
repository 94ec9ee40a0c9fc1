package com.ralrorel.exceptions;

public class NativeBrowseException extends Exception {

    /**
     * Package-private constructor: only code in com.ralrorel.exceptions can create it directly.
     */
    NativeBrowseException(String msg) {
        super(msg);
    }
}
