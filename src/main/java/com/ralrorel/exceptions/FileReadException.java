/*
 * IOException whose message is built from the throwable's message and the file's name, not its
 * path.
 */
package com.ralrorel.exceptions;

import java.io.File;
import java.io.IOException;

public class FileReadException extends IOException {

    public FileReadException(File file, Throwable throwable) {
        super(String.format("Read failed: error: %s, file: %s", throwable.getMessage(), file.getName()));
    }
}
