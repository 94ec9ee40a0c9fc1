/*
 * Runs HTTP requests for the engine through OkHttp and returns a Response holding the status code,
 * the body bytes or a downloaded file, an error, or a canceled flag. Perform has createCallWrapper
 * build an OkHttp call, which copies headers, attaches a file or byte body for PUT and POST, and
 * picks a client that matches the request's timeout. It then lets CallWrapper.perform execute the
 * call and fill the Response. Each wrapper is tracked weakly in mCalls so Cancel can abort the
 * calls still alive and shut the background queue down. An optional ProgressListener is installed
 * as a network interceptor, so response bodies report bytes as they are read.
 */
package com.ralrorel.engine;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.engine.interfaces.NetworkSessionNative;
import com.ralrorel.engine.interfaces.ResponseNative;
import com.ralrorel.exceptions.FileReadException;
import com.ralrorel.exceptions.NetworkException;
import com.ralrorel.exceptions.SkippableException;
import com.ralrorel.exceptions.TemporaryFailureException;
import com.ralrorel.utils.AppHelper;
import com.ralrorel.utils.BigFileUtils;
import com.ralrorel.utils.Downloader;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.OkHttpGenerator;
import com.ralrorel.utils.ServiceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import okhttp3.OkHttpClient;
import okhttp3.Request.Builder;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.internal.Util;
import okhttp3.internal.http2.StreamResetException;

public class NetworkSession implements NetworkSessionNative, Downloader.Cancelable {

    /**
     * Shared by the session and by CallWrapper, so log lines from both carry the same tag.
     */
    final static String LOG_TAG = NetworkSession.class.getName();

    /**
     * Handed to the engine through GetBackgroundQueue and shut down by Cancel.
     */
    private BackgroundQueue mBackgroundQueue = new BackgroundQueue(8);
    /**
     * Lets the cancel path in Cancel run at most once, however many threads call it.
     */
    private AtomicBoolean mCanceled = new AtomicBoolean(false);
    /**
     * Holds WeakReference<CallWrapper> entries, one per call created, so wrappers nobody uses any
     * more can still be collected. The list is only cleared by Cancel, and iterating it needs its
     * own lock, as Cancel does.
     */
    private List mCalls = Collections.synchronizedList(new ArrayList());
    private ProgressListener mProgressListener;

    /**
     * Set by injection in the constructor and used to add the origin header to every request.
     */
    @Inject EngineServiceApi mEngineServiceHelper;
    /**
     * Source of the base client that every per-request client is derived from.
     */
    @Inject OkHttpGenerator mOkHttpGenerator;

    /**
     * Base client with the default timeout and the progress interceptor. createCallWrapper reuses
     * it when a request's timeout matches its read timeout.
     */
    private OkHttpClient mOkHttpClient;

    public NetworkSession() {
        this(null);
    }

    /**
     * Injection has to run first, because mOkHttpGenerator is read two lines below and would still
     * be null otherwise.
     */
    public NetworkSession(ProgressListener progressListener) {
        AppContext.getAppComponent().inject(this);
        mProgressListener = progressListener;
        mOkHttpClient = buildClientWithTimeout(mOkHttpGenerator.getOkHttpClient().newBuilder(),
                                               AppHelper.getDefaultRequestTimeoutMillis(), mProgressListener);
    }

    @Override
    public BackgroundQueue GetBackgroundQueue() {
        return mBackgroundQueue;
    }

    @Override
    public void Cancel() {
        // Only the caller that flips the flag from false to true cancels, so a second Cancel does
        // nothing.
        if (mCanceled.compareAndSet(false, true)) {
            LogUtils.d(LOG_TAG, "Canceling...");
            // The lock keeps createCallWrapper from adding entries while the list is walked, which
            // a synchronized list does not guard on its own.
            synchronized (mCalls) {
                Iterator it = mCalls.iterator();
                while(it.hasNext()) {
                    WeakReference<CallWrapper> ref = (WeakReference<CallWrapper>)it.next();
                    CallWrapper wrapper = ref.get();
                    // The referent may already have been collected, and then there is nothing left
                    // to cancel.
                    if (wrapper != null) {
                        wrapper.cancel();
                    }
                }
                // Dropping the references after canceling leaves no stale entries. Wrappers
                // registered later are not reached by a second Cancel, because mCanceled stays
                // true.
                mCalls.clear();
            }
            mBackgroundQueue.ShutdownNow();
        }
    }

    /**
     * An IOException raised while building the call, such as a failing request body, comes back as
     * Response.Error instead of being thrown. NetworkException, SkippableException and
     * TemporaryFailureException from CallWrapper.perform reach the caller.
     */
    @Override
    public Response Perform(Request request, Uri path, long fileSize, long modificationTime)
            throws NetworkException, SkippableException, TemporaryFailureException {
        Response response;
        try {
            CallWrapper callWrapper = createCallWrapper(request, path, fileSize, modificationTime);
            response = callWrapper.perform();
        } catch (IOException e) {
            response = new Response();
            response.Error = e;
        }
        return response;
    }

    /**
     * Builds the OkHttp request from the engine Request, chooses the client by timeout, and
     * registers the wrapper in mCalls before returning it.
     */
    private CallWrapper createCallWrapper(Request request, Uri path, long fileSize, long modificationTime)
            throws IOException {
        Call call;
        Uri url = request.getUri();
        String method = request.getMethod();
        Builder requestBuilder = new Builder().url(url.toString());
        File file = null;
        BigFileUtils.ResultSize uploadSize = null;

        // A copy, so adding the origin header never changes the map the Request holds.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        ServiceHelper.addOriginHeader(mEngineServiceHelper, headers);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String value = entry.getValue();
            // Headers with null values are dropped rather than passed to the OkHttp builder.
            if (value != null) {
                requestBuilder.addHeader(entry.getKey(), value);
            }
        }

        // Only PUT and POST carry a body. A file named by path takes precedence over
        // request.getBody(), and uploadSize records the body length for the log line in perform.
        if (TextUtils.equals(method, "PUT") || TextUtils.equals(method, "POST")) {
            uploadSize = new BigFileUtils.ResultSize();

            RequestBody requestBody = null;
            try {
                if (path != null) {
                    file = new File(path.getPath());
                    requestBody = createRequestBody(file);
                    uploadSize.size = requestBody.contentLength();
                } else if (request.getBody() != null) {
                    requestBody = RequestBody.create(null, request.getBody());
                    uploadSize.size = requestBody.contentLength();
                }
            } catch (IOException ex) {
                LogUtils.e(LOG_TAG, String.format("Network request exception: '%s'. Exception class: '%s'. Uri: '%s', Method: '%s'",
                                                  ex.getLocalizedMessage(), ex.toString(), request.getUri().toString(), request.getMethod()), ex);
                // Rethrown after logging, and Perform turns it into Response.Error.
                throw ex;
            }

            // Any method other than PUT, POST or DELETE leaves the builder at its default, GET.
            requestBuilder = requestBuilder.method(method, requestBody);
        }
        else if (TextUtils.equals(method, "DELETE")) {
            requestBuilder = requestBuilder.delete();
        }

        // buildClientWithTimeout always sets all three timeouts to one value, so comparing the
        // read timeout is enough. For example, a base of 30000 ms and a request asking for 60000
        // ms gives a new client with 60000 ms for connect, read and write.
        OkHttpClient newClient = mOkHttpClient;
        long timeout = request.getTimeoutMillis();
        if (mOkHttpClient.readTimeoutMillis() != timeout) {
            newClient = buildClientWithTimeout(mOkHttpClient.newBuilder(), timeout, mProgressListener);
        }
        call = newClient.newCall(requestBuilder.build());

        // The file, its size and its modification time are kept so perform can tell whether the
        // file changed during the upload.
        CallWrapper wrapper = new CallWrapper(call, file, fileSize, modificationTime, path);
        wrapper.uploadSize = uploadSize;
        // Registered so Cancel can reach this call.
        mCalls.add(new WeakReference(wrapper));
        return wrapper;
    }

    /**
     * Sets the connect, read and write timeouts to the same number of milliseconds. It adds a
     * network interceptor that wraps each response body in ProgressResponseBody when a listener is
     * given and passes the response through unchanged when it is not.
     */
    private OkHttpClient buildClientWithTimeout(OkHttpClient.Builder builder,
                                                long timeout,
                                                final ProgressListener listener) {

        return builder
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // The wrapped body only reports progress as the caller consumes it, not at
                        // interception time.
                        okhttp3.Response originalResponse = chain.proceed(chain.request());
                        if (listener != null) {
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), listener))
                                    .build();
                        }
                        else {
                            return originalResponse;
                        }
                    }
                })
                .build();
    }

    /**
     * Streams the file to the sink each time writeTo runs, and takes contentLength from the file's
     * current length. Read failures are rethrown as FileReadException, which perform reports as
     * SkippableException.
     */
    private RequestBody createRequestBody(final File file) {
         return new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws FileReadException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    sink.writeAll(source);
                } catch(IOException ex) {
                    throw new FileReadException(file, ex);
                }
                finally{
                    // Closes the file source on both success and failure.
                    Util.closeQuietly(source);
                }
            }
        };

    }

    /**
     * bytesRead is the running total, contentLength is the body's declared length, and done is
     * true only on the final read, which returns -1.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Filled by CallWrapper.perform and read by the engine through the getters. Code stays 0 when
     * no HTTP response was received.
     */
    public static class Response implements ResponseNative {
        public int Code = 0;
        public byte[] Data = null;
        public BigFile TheFile = null;
        public Exception Error = null;
        public boolean Canceled = false;
        public Uri Uri;
        public MediaType contentType;

        @Override
        public int GetCode() {
            return Code;
        }

        @Override
        public byte[] GetData() {
            return Data;
        }

        @Override
        public Exception GetException() {
            return Error;
        }

        @Override
        public BigFile GetFile() {
            return TheFile;
        }

        @Override
        public boolean IsCanceled() {
            return Canceled;
        }

        @Override
        public Uri getUrl() {
            return Uri;
        }
    }

    /**
     * Pairs one OkHttp call with the upload-file details and a single Response that perform fills
     * and returns.
     */
    static final class CallWrapper {

        private final Call call;
        private final File file;
        private final long fileSize;
        private final long fileModificationTime;
        /**
         * Set by createCallWrapper after construction, and stays null unless the method is PUT or
         * POST.
         */
        private BigFileUtils.ResultSize uploadSize = null;
        private final Uri fileUri;
        /**
         * Created in the constructor. Every return path of perform hands back this same object.
         */
        private Response response;

        CallWrapper(Call call, File file, long fileSize, long fileModificationTime, Uri fileUri) {
            this.call = call;
            this.file = file;
            this.fileSize = fileSize;
            this.fileModificationTime = fileModificationTime;
            this.fileUri = fileUri;
            response = new Response();
        }

        public void cancel() {
            LogUtils.d(NetworkSession.LOG_TAG, "Cancel wrapper with request url " + call.request().url().toString());
            if(call != null && call.isCanceled() == false) {
                call.cancel();
            }
        }

        public Call getCall() {
            return call;
        }

        /**
         * Executes the call, checks that an uploaded file was not changed, then stores the body
         * either in a file or in memory. SSL, timeout and other I/O failures are stored in Error,
         * and a canceled call is reported through Canceled.
         */
        @SuppressLint("DefaultLocale")
        public Response perform() throws NetworkException, SkippableException, TemporaryFailureException {
            try {
                // Cancel may have run before perform. The InterruptedIOException lands in the
                // general IOException handler, and Canceled then ends up true.
                if (call.isCanceled()) {
                    throw new InterruptedIOException();
                }

                long startTime = System.currentTimeMillis();
                okhttp3.Response okhttpResponse;
                try {
                    okhttpResponse = call.execute();
                } catch (FileNotFoundException | FileReadException ex) {
                    throw new SkippableException(ex.getLocalizedMessage());
                } catch (IOException e) {
                    // An I/O failure after the call was canceled is reported as a cancellation,
                    // not as a NetworkException.
                    if(call.isCanceled() == false) {
                        throw new NetworkException(e.getLocalizedMessage());
                    } else {
                        response.Canceled = true;
                        return response;
                    }
                }
                response.Code = okhttpResponse.code();
                response.contentType = okhttpResponse.body().contentType();
                response.Uri = Uri.parse(okhttpResponse.request().url().toString());
                long requestTime = System.currentTimeMillis() - startTime;
                // The caller's modification time has to be on the scale of lastModified()
                // multiplied by 1000. For example, if fileSize was 1000 and the file is now 1200
                // bytes, the body is closed and TemporaryFailureException is thrown.
                if (file != null && (fileModificationTime != file.lastModified() * 1000L || fileSize != file.length())) {
                    okhttpResponse.body().close();
                    throw new TemporaryFailureException(
                            String.format("File was changed. File size Before: %s After: %s. Modification time Before: %s After: %s",
                                    fileSize,
                                    file.length(),
                                    new Date(fileModificationTime).toString(),
                                    new Date(file.lastModified()).toString()
                                    )
                    );
                }

                startTime = System.currentTimeMillis();
                BigFileUtils.ResultSize downloadSize = new BigFileUtils.ResultSize();
                String method = okhttpResponse.request().method();
                String url = okhttpResponse.request().url().toString();
                // A successful GET with a target uri streams into a file. Every other response
                // body is read fully into Data.
                if (okhttpResponse.isSuccessful()) {

                    if (TextUtils.equals(method, "GET") && fileUri != null) {
                        try {
                             response.TheFile = BigFileUtils.ReadToFile(fileUri,
                                     downloadSize,
                                     okhttpResponse.body().byteStream());
                        } catch(NetworkException ex) {
                            // Streaming can fail because Cancel closed the call, and that case is
                            // reported as canceled.
                            if(call.isCanceled() == false) {
                                throw ex;
                            }
                            else {
                                response.Canceled = true;
                                return response;
                            }
                        }
                        finally {
                            // Closes the body whether the file was written, the stream failed or
                            // the call was canceled.
                            okhttpResponse.body().close();
                        }
                    }
                    else {
                        response.Data = okhttpResponse.body().bytes();
                        downloadSize.size = response.Data.length;
                    }
                } else {
                    // Error responses keep their body bytes for the caller, while downloadSize
                    // stays 0.
                    response.Data = okhttpResponse.body().bytes();
                }
                long responseTime = System.currentTimeMillis() - startTime;
                // PUT and POST log the bytes sent, everything else logs the bytes received. A 0
                // appears for an unsuccessful GET.
                long responseSize = (uploadSize != null ? uploadSize.size : downloadSize.size);

                LogUtils.i(NetworkSession.LOG_TAG, String.format("%s: [%s]: Response code: %d. Size: %d. Duration: %d ms. (%d[u] + %d[d]).",
                        method, url, okhttpResponse.code(), responseSize, requestTime + responseTime, requestTime, responseTime));
            }
            catch(SSLException e) {
                // SSL and timeout failures are wrapped as NetworkException in Error rather than
                // thrown.
                LogUtils.d(NetworkSession.LOG_TAG, "SSLException: ", e);
                response.Error = new NetworkException(e.getLocalizedMessage());
            }
            catch(SocketTimeoutException e) {
                LogUtils.d(NetworkSession.LOG_TAG, "SocketTimeoutException: ", e);
                response.Error = new NetworkException(e.getLocalizedMessage());
            }
            catch (IOException e) {
                LogUtils.e(NetworkSession.LOG_TAG, String.format("Network request exception: '%s'. Exception class: '%s'. Uri: '%s', Method: '%s'",
                        e.getLocalizedMessage(), e.toString(), call.request().url().uri().toString(), call.request().method()), e);
                // Any other I/O failure, including the InterruptedIOException raised above, is
                // stored as it is.
                response.Error = e;
            }

            // Reflects the call's cancel state at the moment perform returns on this path.
            response.Canceled = call.isCanceled();
            return response;
        }
    }

    /**
     * Wraps a response body so that each read reports cumulative progress to the listener.
     */
    static class ProgressResponseBody extends ResponseBody {

        final ResponseBody responseBody;
        final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once, so repeated source() calls share one buffer and one byte counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body only, so every response counts from zero.
                long totalBytesRead = 0l;

                @Override
                public long read(Buffer sink, long byteCount) throws
                        IOException, InterruptedIOException, StreamResetException, ProtocolException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Called on every read, including the final one, which returns -1 and reports
                    // done.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }
}
