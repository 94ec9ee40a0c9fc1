// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): reads the media at a URI through a data source made by
// the given factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Unlike ExoPlayer's, the extractors factory, event handler and listener are ignored, and the
 * bytes read are dropped, never parsed into samples.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void load(Listener listener) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            listener.onSourceReady();
            byte[] buffer = new byte[16 * 1024];
            while (dataSource.read(buffer, 0, buffer.length) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        } finally {
            dataSource.close();
        }
    }
}
