package com.ralrorel.engine.interfaces;

import android.net.Uri;

import com.ralrorel.engine.BigFile;

/**
 * Exposes a finished request's status code, body as bytes or file, exception, URL and cancel
 * state.
 */
public interface ResponseNative {
    /**
     * Get response code
     */
    int GetCode();

    /**
     * Get response data, only for internal runtime usage
     */
    byte[] GetData();

    /**
     * Get response file, only for internal runtime usage
     */
    BigFile GetFile();

    /**
     * Get response Exception, only for internal runtime usage
     */
    Exception GetException();

    /**
     * Get response Url, only for internal runtime usage
     */
    Uri getUrl();

    /**
     * Check response to has been canceled
     */
    boolean IsCanceled();
}
