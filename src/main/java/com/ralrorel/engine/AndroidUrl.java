/*
 * Wraps an Android Uri as a base address and derives new Uris from it by resolving relative paths,
 * adding query parameters or replacing the scheme or host. Each derivation builds a new Uri and
 * leaves the wrapped one as it is.
 */
package com.ralrorel.engine;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;

public class AndroidUrl {
    private Uri mUri;

    public AndroidUrl(Uri uri) {
        this.mUri = uri;
        // An empty path gets an empty segment appended, so the wrapped Uri has a path before join
        // resolves against it.
        if (TextUtils.isEmpty(this.mUri.getPath())) {
            this.mUri = this.mUri.buildUpon().appendPath("").build();
        }
    }

    public String asString() {
        return this.mUri.toString();
    }

    public Uri join(String path) {
        if (TextUtils.isEmpty(path)) {
            return this.mUri.buildUpon().build();
        }
        URI uri = URI.create(this.mUri.toString());
        return Uri.parse(uri.resolve(path).toString());
    }

    public Uri appendQueryParameter(String key, String value) {
        return this.mUri.buildUpon().appendQueryParameter(key, value).build();
    }

    public String getHost() {
        return this.mUri.getHost();
    }

    public int getPort() {
        return this.mUri.getPort();
    }

    public Uri withScheme(String scheme) {
        return this.mUri.buildUpon().scheme(scheme).build();
    }

    public Uri withHost(String host) {
        // A plain text replacement of every occurrence of the current host anywhere in the whole
        // string.
        return Uri.parse(this.mUri.toString().replace(this.mUri.getHost(), host));
    }

    public Uri getValue() {
        return this.mUri;
    }
}
