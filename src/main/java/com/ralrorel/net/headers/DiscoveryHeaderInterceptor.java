/*
 * OkHttp interceptor that adds a fixed set of headers to each request, copied from the engine
 * service and extended by ServiceHelper.addOriginHeader. Once a discovery result has arrived, it
 * also rewrites the request URL to use the discovered host. subscribe registers with the engine
 * service's discovery manager, whose onChanged callbacks store the latest result; unsubscribe
 * removes that registration and disposes the manager. Without an engine service, headers stay
 * empty and no result arrives, so requests pass through unchanged.
 */
package com.ralrorel.net.headers;

import android.net.Uri;

import com.ralrorel.acronistrueimage.service.EngineService;
import com.ralrorel.engine.AndroidUrl;
import com.ralrorel.engine.DiscoveryManager;
import com.ralrorel.utils.LogUtils;
import com.ralrorel.utils.ServiceHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DiscoveryHeaderInterceptor implements Interceptor, DiscoveryManager.DiscoveryObserver {

    /**
     * intercept adds each entry with addHeader, which appends beside any header of the same name
     * already on the request.
     */
    private Map headers = new HashMap<>();

    private DiscoveryManager discoveryManager;

    /**
     * Null until the first onChanged, so requests made before that keep their original host.
     */
    private DiscoveryManager.DiscoveryResult discoveryResult;

    private EngineService engineService;

    private static final String tag = DiscoveryHeaderInterceptor.class.getName();

    public DiscoveryHeaderInterceptor(EngineService engineService) {
        if (engineService != null) {
            this.engineService = engineService;
            // Copied, so changes to this map leave the service's own map alone.
            headers = new HashMap(this.engineService.getAdditionalHeaders());
            ServiceHelper.addOriginHeader(engineService, headers);
        } else {
            LogUtils.w(tag, "Engine service is null");
        }
    }

    /**
     * Needed for discovery results to arrive; does nothing without an engine service or a
     * discovery manager.
     */
    public void subscribe() {
        if (engineService != null) {
            discoveryManager = engineService.getDiscoveryManager();
            if (discoveryManager != null) {
                discoveryManager.subscribe(this);
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();

        // point the request at the discovered host
        if (discoveryResult != null) {
            String newUrl = new AndroidUrl(Uri.parse(original.url().toString())).withHost(discoveryResult.getHost()).toString();
            requestBuilder.url(newUrl);
        }

        for (Map.Entry entry : ((Set<Map.Entry>)headers.entrySet())) {
            requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }

    /**
     * Does nothing if subscribe never found a manager; otherwise the manager is also disposed, so
     * no further results come in.
     */
    public void unsubscribe() {
        if (discoveryManager != null) {
            discoveryManager.unsubscribe(this);
            discoveryManager.Dispose();
        }
    }

    @Override
    public void onChanged(DiscoveryManager.DiscoveryResult discoveryResult) {
        // Replaces the stored result; the next intercepted request uses its host.
        this.discoveryResult = discoveryResult;
    }
}
