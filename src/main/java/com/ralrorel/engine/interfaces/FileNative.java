/*
 * File access: creation and modification times, size, URI, a hash that may fail on I/O or digest
 * lookup, and byte-range reads.
 */
package com.ralrorel.engine.interfaces;

import android.net.Uri;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public interface FileNative {
    long GetCreationTime();

    long GetModificationTime();

    long GetSize();

    String GetHash() throws IOException, NoSuchAlgorithmException;

    Uri GetUri();

    byte[] Read(long offset, long length) throws IOException;
}
