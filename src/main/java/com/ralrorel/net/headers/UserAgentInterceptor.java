/*
 * OkHttp interceptor that sets one fixed User-Agent on every request before passing it on down the
 * chain.
 */
package com.ralrorel.net.headers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header() replaces any existing User-Agent values instead of adding a second one.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build();

        return chain.proceed(requestWithUserAgent);
    }
}
