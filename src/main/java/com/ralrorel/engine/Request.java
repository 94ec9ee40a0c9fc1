/*
 * Holds one request: target URI, method, headers, body and timeout in milliseconds. The header map
 * and body array are kept and returned as the same references the caller passed in.
 */
package com.ralrorel.engine;

import android.net.Uri;

import java.util.Map;

public class Request {
    private final Uri mUri;
    private final String mMethod;
    private final Map mHeaders;
    private final byte[] mBody;
    private long mTimeout;

    public Request(Uri uri, String method, Map headers, byte[] body, long timeoutMillis) {
        mUri = uri;
        mMethod = method;
        mHeaders = headers;
        mBody = body;
        mTimeout = timeoutMillis;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getMethod() {
        return mMethod;
    }

    public Map getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    /**
     * Package-private, so only code in this package reads the timeout.
     */
    long getTimeoutMillis() {
        return mTimeout;
    }
}
