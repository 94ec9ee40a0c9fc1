/*
 * Checked exception carrying only a message; serialVersionUID pins its serialized form.
 */
package com.ralrorel.exceptions;

public class CursorOverTreeMapException extends Exception {

    private static final long serialVersionUID = -93391252603730654L;

    public CursorOverTreeMapException(String message) {
        super(message);
    }

}
