/*
 * Unchecked exception carrying a message, so callers need not declare it.
 */
package com.ralrorel.exceptions;

public class EngineException extends RuntimeException {
    public EngineException(String message) {
        super(message);
    }
}
