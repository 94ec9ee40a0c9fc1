/*
 * Creates OkHttpDataSource instances that share one call factory, user agent, transfer listener
 * and optional cache control. createDataSource and newDataSource each return a new source on every
 * call.
 */
package com.ralrorel.media.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory
{
    private final Call.Factory callFactory;
    private final String userAgent;
    private final CacheControl cacheControl;
    private final TransferListener transferListener;

    @Override
    public DataSource createDataSource() {
        return newDataSource();
    }

    /**
     * @param userAgent The User-Agent string that should be used.
     */
    public OkHttpDataSourceFactory(final Call.Factory callFactory, final String userAgent, final TransferListener listener) {
        // Passes no cache control, so the source sets no Cache-Control on its requests.
        this(callFactory, userAgent, listener, null);
    }

    public OkHttpDataSourceFactory(final Call.Factory callFactory, final String userAgent, final TransferListener listener, final CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.cacheControl = cacheControl;
    }

    public OkHttpDataSource newDataSource() {
        // Passes a null content-type predicate, so sources from here accept any content type; each
        // source keeps its own request properties.
        return new OkHttpDataSource(callFactory, userAgent, null, transferListener, cacheControl);
    }
}
