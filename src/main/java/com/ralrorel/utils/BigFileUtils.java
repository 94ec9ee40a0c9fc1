package com.ralrorel.utils;

import android.net.Uri;

import com.ralrorel.engine.BigFile;
import com.ralrorel.exceptions.NetworkException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class BigFileUtils {

    private static final int BUFFER_SIZE = 64 * 1024;

    private BigFileUtils() {
    }

    /**
     * Number of bytes moved, filled in by the call it is handed to.
     */
    public static class ResultSize {
        public long size;
    }

    /**
     * Writes the stream to the file of fileUri. A chunk uri (query parameter "offset") is written
     * at that offset; a plain file uri replaces the whole file. Failures to read or write are
     * reported as NetworkException.
     */
    public static BigFile ReadToFile(Uri fileUri, ResultSize resultSize, InputStream inputStream) throws NetworkException {
        File file = new File(fileUri.getPath());
        String offset = fileUri.getQueryParameter("offset");

        RandomAccessFile out = null;
        try {
            FileUtils.createFileDirs(file);
            out = new RandomAccessFile(file, "rw");
            if (offset != null) {
                out.seek(Long.parseLong(offset));
            } else {
                out.setLength(0);
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                resultSize.size += read;
            }
        } catch (IOException e) {
            throw new NetworkException(e.getLocalizedMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.e(BigFileUtils.class.getName(), "ReadToFile close", e);
                }
            }
        }

        return new BigFile(file);
    }
}
