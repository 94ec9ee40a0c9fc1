/*
 * Builds one shared OkHttpClient on first request. The client has persistent cookies, a user-agent
 * interceptor, a hostname check routed through verifyHostname and, when setup succeeds, an SSL
 * factory built on a key store holding two bundled CA certificates. getOkHttpClient uses
 * double-checked locking on a volatile field, so concurrent first calls build the client once.
 * enableNetworkLogging runs after the build and whenever the extended-logging setting changes. It
 * adds a logging interceptor once by rebuilding the client, and afterwards only switches its
 * level.
 */
package com.ralrorel.utils;

import com.ralrorel.acronistrueimage.AppContext;
import com.ralrorel.contracts.EngineServiceApi;
import com.ralrorel.net.headers.UserAgentInterceptor;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import pt.ptempresas.cloudbackup.R;

/**
 * OkHttpGenerator instance is used to create OkHttpClient with default configuration.
 */
public class OkHttpGenerator {

    private static final String TAG = OkHttpGenerator.class.getSimpleName();

    private final Object mOkHttpClientLock = new Object();
    /**
     * Volatile so the unlocked read in getOkHttpClient sees a fully built client.
     * enableNetworkLogging can also replace this client later.
     */
    private volatile OkHttpClient mOkHttpClient;
    private final EngineServiceApi mEngineServiceHelper;
    /**
     * Created the first time logging is toggled on an existing client, then reused so only one
     * logging interceptor is ever added.
     */
    private HttpLoggingInterceptor mLoggingInterceptor;

    public OkHttpGenerator(EngineServiceApi engineServiceHelper) {
        mEngineServiceHelper = engineServiceHelper;
    }

    /**
     * Singleton
     */
    public OkHttpClient getOkHttpClient() {
        // The unlocked first check is the fast path. The second check inside the lock stops a
        // waiting thread from building a second client.
        if (mOkHttpClient == null)
            synchronized (mOkHttpClientLock) {
                if (mOkHttpClient == null)
                    initNetwork();
            }
        return mOkHttpClient;
    }

    private void initNetwork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new CookieJarPersistent(AppContext.getApplication()))
                .hostnameVerifier((hostname, session) -> OkHttpGenerator.this.verifyHostname(hostname, session)
                )
                .addInterceptor(new UserAgentInterceptor(DeviceUtils.getUserAgent()));

        // If setup fails, the builder keeps OkHttp's default SSL socket factory.
        updateSslSocketFactory(builder);

        mOkHttpClient = builder.build();

        // Applies the stored preference and may replace mOkHttpClient with a rebuilt client.
        // Because this runs inside the lock, the first caller already gets the final client.
        enableNetworkLogging(LogUtils.GetExtendingLogging());
    }

    public void enableNetworkLogging(boolean enable) {
        // Does nothing before the first build. initNetwork applies the preference once the client
        // exists.
        if (mOkHttpClient != null) {
            if (mLoggingInterceptor == null) {
                mLoggingInterceptor = new HttpLoggingInterceptor();

                // newBuilder shares the old client's connection pool. Callers that kept the
                // earlier client instance do not get the interceptor.
                mOkHttpClient = mOkHttpClient.newBuilder().addInterceptor(mLoggingInterceptor).build();
            }
            // HEADERS logs request and response lines plus headers but not bodies. NONE keeps the
            // interceptor in place but silent.
            mLoggingInterceptor.setLevel(enable ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    final boolean verifyHostname(String hostname, SSLSession session) {
        if (ServiceHelper.isLocalLogin(mEngineServiceHelper))
            return true;
        else
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

    private static void updateSslSocketFactory(final OkHttpClient.Builder pOkBuilder) {
        try {
            CertificateFactory lCaF = CertificateFactory.getInstance("X.509");
            KeyStore lTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store, so it holds only the two CA entries set
            // below.
            lTrustStore.load(null, null);
            lTrustStore.setCertificateEntry("ca", AppHelper.getCertificate(lCaF, R.raw.ca));
            lTrustStore.setCertificateEntry("ca-baas", AppHelper.getCertificate(lCaF, R.raw.ca_baas));

            CustomTrustManager lTrustManager = new CustomTrustManager(lTrustStore);
            TrustManager[] trustManagers = {lTrustManager};

            SSLContext lSslContext = SSLContext.getInstance("TLS");
            lSslContext.init(null, trustManagers, null);
            pOkBuilder.sslSocketFactory(lSslContext.getSocketFactory(), lTrustManager);
        } catch (IOException | CertificateException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            // Logged at FINE, which reaches the file and logcat only when extended logging is on.
            LogUtils.d(TAG, e.getMessage(), e);
        }
    }

}
