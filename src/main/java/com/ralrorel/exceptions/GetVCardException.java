/*
 * Subtype of SkippableException, so handlers of SkippableException also catch it.
 */
package com.ralrorel.exceptions;

public class GetVCardException extends SkippableException {

    public GetVCardException(String msg) {
        super(msg);
    }
}
