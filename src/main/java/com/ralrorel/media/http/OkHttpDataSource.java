/*
 * Streams an HTTP resource for ExoPlayer through OkHttp, implementing HttpDataSource. open builds
 * a request from the DataSpec (range, user agent, gzip choice, extra properties, optional POST
 * body), runs it synchronously, rejects failing status codes or unwanted content types, and works
 * out how many bytes to skip and to read. read first discards any bytes the server sent before the
 * requested position, then copies data while counting bytesRead against bytesRemaining and
 * reporting each chunk to the listener. close reports the end of the transfer and releases the
 * response, so calls run open, read, close in that order.
 */
package com.ralrorel.media.http;

import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;
import com.google.android.exoplayer2.util.Assertions;

import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Call;

public class OkHttpDataSource implements HttpDataSource {
    /**
     * One 4096-byte skip buffer shared by every instance; getAndSet(null) gives a caller sole use,
     * and a caller that finds it taken allocates its own.
     */
    private static final AtomicReference<byte[]> recycledBuffer = new AtomicReference<>();

    private final Call.Factory callFactory;
    private final String userAgent;
    private final Predicate contentTypePredicate;
    private final TransferListener listener;
    private final CacheControl cacheControl;
    /**
     * Extra headers for every request; keys and values are Strings from setRequestProperty, which
     * the casts in buildRequest rely on, and every access locks the map.
     */
    private final HashMap requestProperties;

    private DataSpec dataSpec;
    private Response response;
    private InputStream inputStream;
    /**
     * True only between a successful open and the next close; close checks it, so a second close
     * does nothing.
     */
    private boolean opened;

    /**
     * Bytes to discard from the start of the body when the server ignored the Range header;
     * bytesSkipped counts how many have been discarded.
     */
    private long bytesToSkip;
    private long bytesSkipped;
    /**
     * Bytes expected after skipping, or -1 when unknown; bytesRead counts bytes handed to callers
     * since open.
     */
    private long bytesRemaining;
    private long bytesRead;

    public OkHttpDataSource(final Call.Factory callFactory, final String userAgent,
                            final Predicate contentTypePredicate, final TransferListener listener,
                            final CacheControl cacheControl)
    {
        // Both checks throw at construction, so a missing call factory or empty user agent fails
        // here rather than at the first open.
        this.callFactory = Assertions.checkNotNull(callFactory);
        this.userAgent = Assertions.checkNotEmpty(userAgent);
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
        this.requestProperties = new HashMap<>();
    }

    @Override
    public long open(final DataSpec dataSpec) throws HttpDataSourceException
    {
        this.dataSpec = dataSpec;
        // Counters reset so an instance can be opened again after close; bytesToSkip and
        // bytesRemaining are set further down.
        bytesRead = 0;
        bytesSkipped = 0;

        Request request = buildRequest(dataSpec);

        try {
            // Blocking call; a connection IOException becomes an HttpDataSourceException of
            // TYPE_OPEN.
            response = callFactory.newCall(request).execute();
            inputStream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e,
                    dataSpec, HttpDataSourceException.TYPE_OPEN);
        }

        int responseCode = response.code();
        if (!response.isSuccessful()) {
            // Headers are copied before closeResponse, which clears response.
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeResponse();
            InvalidResponseCodeException exception =
                    new InvalidResponseCodeException(responseCode, headers, dataSpec);
            // 416 means the requested range lies beyond the resource; the POSITION_OUT_OF_RANGE
            // cause lets callers tell this apart from other failures.
            if (responseCode == 416) {
                exception.initCause(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
            }
            throw exception;
        }

        //  Check for a valid content type.
        MediaType mediaType = response.body().contentType();
        String contentType = mediaType != null ? mediaType.toString() : null;
        // With no predicate, any content type, including none, is accepted.
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            closeResponse();
            throw new InvalidContentTypeException(contentType, dataSpec);
        }

        //  If we requested a range starting from a non-zero position and received a 200 rather than a
        //  206, then the server does not support partial requests. We'll need to manually skip to the
        //  requested position.
        bytesToSkip = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;

        //  Determine the length of the data to be read, after skipping.
        long contentLength = response.body().contentLength();

        // An explicit length wins; otherwise, for example, position 100 with a 200 reply of
        // contentLength 1000 gives bytesToSkip 100 and bytesRemaining 900, while a 206 reply of
        // 900 bytes gives no skip and also 900.
        bytesRemaining = dataSpec.length != -1 ?
                dataSpec.length : contentLength != -1 ? contentLength - bytesToSkip : -1;

        // Set only after every check passes, so close() does nothing after a failed open.
        opened = true;
        // The start is reported only after every check passed, pairing with onTransferEnd in
        // close.
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // Runs on each read but works only until bytesSkipped reaches bytesToSkip, so the
            // first read pays for the skip.
            skipToRequestedPosition();
            return readInternal(buffer, offset, readLength);
        } catch (IOException e) {
            // IOExceptions from skipping and from reading are both reported as TYPE_READ.
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    public Uri getUri() {
        // Null before open, after close, and after a failed open, since closeResponse clears
        // response.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? null : response.headers().toMultimap();
    }

    public void setRequestProperty(String name, String value) {
        // Locked so changes from other threads cannot interleave with the header loop in
        // buildRequest.
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    public void clearRequestProperty(String name) {
        synchronized (requestProperties) {
            requestProperties.remove(name);
        }
    }

    public void clearAllRequestProperties() {
        synchronized (requestProperties) {
            requestProperties.clear();
        }
    }

    // closes the source and releases the response
    @Override
    public void close() {
        // Transfer end is reported before the response is released.
        if (opened) {
            opened = false;
            if (listener != null) {
                listener.onTransferEnd(this);
            }
            closeResponse();
        }
    }

    private Request buildRequest(DataSpec dataSpec) {
        long position = dataSpec.position;
        long length = dataSpec.length;
        // Without FLAG_ALLOW_GZIP, Accept-Encoding identity is added below, asking for
        // uncompressed bytes whose offsets match the DataSpec position.
        boolean allowGzip = (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0;

        // HttpUrl.parse returns null for anything other than an http or https URL, so the URI must
        // use one of those schemes.
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        synchronized (requestProperties) {
            for (Map.Entry property : ((Set<Map.Entry>)requestProperties.entrySet())) {
                builder.addHeader((String) property.getKey(), (String) property.getValue());
            }
        }

        // Range is sent unless the whole resource is wanted: position 100, length 50 gives
        // bytes=100-149; position 100, length -1 gives bytes=100-; position 0, length -1 sends
        // none.
        if (!(position == 0 && length == -1)) {
            String rangeRequest = "bytes=" + position + "-";
            if (length != -1) {
                rangeRequest += (position + length - 1);
            }
            builder.addHeader("Range", rangeRequest);
        }
        builder.addHeader("User-Agent", userAgent);

        if (!allowGzip) {
            builder.addHeader("Accept-Encoding", "identity");
        }

        // A body with no media type is attached only when dataSpec.postBody is non-null.
        if (dataSpec.postBody != null) {
            // A non-null postBody turns the request from GET into POST.
            builder.post(RequestBody.create(null, dataSpec.postBody));
        }

        return builder.build();
    }

    private void skipToRequestedPosition() throws IOException {
        // Nothing to do once skipping has finished or when no skip was needed.
        if (bytesSkipped != bytesToSkip) {
            /*
            * Acquire the shared skip buffer, allocating a new one if another request holds it.
            */
            byte[] skipBuffer = recycledBuffer.getAndSet(null);
            if (skipBuffer == null) {
                skipBuffer = new byte[4096];
            }

            // If this loop throws, the buffer is not put back, and a later caller allocates a new
            // one.
            while (bytesSkipped != bytesToSkip) {
                // Skipping 10000 bytes asks for 4096, 4096, then 1808 bytes, or more rounds when
                // the stream returns less than asked.
                int readLength = (int) Math.min(bytesToSkip - bytesSkipped, skipBuffer.length);
                int read = inputStream.read(skipBuffer, 0, readLength);
                // Checked after each read; Thread.interrupted also clears the flag, and the
                // interruption surfaces as InterruptedIOException.
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
                // The body ended before the requested position was reached.
                if (read == -1) {
                    throw new EOFException();
                }
                bytesSkipped += read;
                if (listener != null) {
                    // Skipped bytes are reported too, because they were still received.
                    listener.onBytesTransferred(this, read);
                }
            }

            //  Release the shared piece of skip data for another request to use.
            recycledBuffer.set(skipBuffer);
        }
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        // -1 signals the end of input
        int result = -1;
        if (bytesRemaining != -1) {
            // Caps the read at what is left: bytesRemaining 900, bytesRead 880 and readLength 4096
            // give 20.
            readLength = (int) Math.min(readLength, bytesRemaining - bytesRead);
        }

        // A zero length, asked for or reached once all bytesRemaining are read, returns -1 without
        // touching the stream.
        if (readLength != 0) {
            int read = inputStream.read(buffer, offset, readLength);
            if (read == -1) {
                // With unknown length, -1 is a normal end; with a known length, ending short
                // throws EOFException.
                if (bytesRemaining != -1 && bytesRemaining != bytesRead) {
                    // End of stream reached having not read sufficient data.
                    throw new EOFException();
                }
            } else {
                bytesRead += read;
                if (listener != null) {
                    listener.onBytesTransferred(this, read);
                }
                result = read;
            }
        }
        return result;
    }

    private void closeResponse() {
        // Closing the body releases the connection; clearing the fields makes getUri and
        // getResponseHeaders return null.
        response.body().close();
        response = null;
        inputStream = null;
    }
}
