/*
 * Keeps a reference-counted, lazily built Picasso instance whose OkHttp client adds a discovery
 * header interceptor. The first newPicassoInstance call builds the client and Picasso and
 * subscribes the interceptor. Each later call returns the same instance and raises the count. When
 * release brings the count back to zero, it unsubscribes the interceptor and drops both, so the
 * next call builds fresh ones.
 */
package com.ralrorel.utils;

import android.app.Application;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.exceptions.EngineNullException;
import com.ralrorel.net.headers.DiscoveryHeaderInterceptor;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class PicassoBuilder {

    private static final String LOG_TAG = PicassoBuilder.class.getName();
    private final Application mApplication;
    private final EngineServiceApi mEngineServiceHelper;
    private final OkHttpGenerator mOkHttpGenerator;
    private DiscoveryHeaderInterceptor mInterceptor;
    private Picasso mPicasso;
    private OkHttpClient mOkHttpClient;
    private int mCounter;

    /**
     * Logs every failed image load together with its URI and the error.
     */
    private final Picasso.Listener mPicassoListener = (picasso, uri, e) -> LogUtils.e(LOG_TAG, "ImageLoadFailed: " + uri.toString(), e);

    public PicassoBuilder(Application application, EngineServiceApi engineServiceHelper, OkHttpGenerator okHttpGenerator) {
        mApplication = application;
        mEngineServiceHelper = engineServiceHelper;
        mOkHttpGenerator = okHttpGenerator;
    }

    public synchronized Picasso newPicassoInstance() {
        ++mCounter;
        if (mPicasso == null) {
            EngineService engineService = null;
            try {
                // A missing engine is tolerated: the interceptor is then built with a null engine
                // service.
                engineService = mEngineServiceHelper.getEngine();
            } catch (EngineNullException e) {
                // continue without an engine service
            }
            mInterceptor = new DiscoveryHeaderInterceptor(engineService);
            // Derives a new client from the generator's client, so the interceptor is added only
            // to the client Picasso uses.
            mOkHttpClient = mOkHttpGenerator.getOkHttpClient().newBuilder()
                    .addInterceptor(mInterceptor)
                    .build();

            mPicasso = new Picasso.Builder(mApplication)
                    .downloader(new OkHttp3Downloader(mOkHttpClient))
                    .listener(mPicassoListener)
                    .indicatorsEnabled(false)
                    .build();
        }

        // Only the call that takes the count from zero to one subscribes, which pairs with the
        // single unsubscribe in release.
        if (mCounter == 1) {
            mInterceptor.subscribe();
        }
        return mPicasso;
    }

    public synchronized void release() {
        // With no interceptor, for example before any instance was made, the count is left
        // unchanged.
        if (mInterceptor != null && --mCounter == 0) {
            mInterceptor.unsubscribe();
            mInterceptor = null;
            mPicasso = null;
        }
    }

    /**
     * Unsynchronized; it returns null until the first instance is built and is not cleared by
     * release.
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
