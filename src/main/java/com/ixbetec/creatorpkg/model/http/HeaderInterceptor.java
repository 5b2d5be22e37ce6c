/*
 * Rewrites every outgoing request so that it carries the app's user agent and the stored user
 * token. OKHttpFactory installs it with RequestHelper.getUserAgent().
 */
package com.ixbetec.creatorpkg.model.http;

import com.ixbetec.creatorpkg.util.StringUtils;
import com.ixbetec.creatorpkg.app.App;
import com.ixbetec.creatorpkg.component.CacheManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器
 */

public class HeaderInterceptor implements Interceptor {

    private final String userAgent;

    public HeaderInterceptor(final String ua) {
        userAgent = ua;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read again for each request, so a token saved after login applies from the
        // next call on.
        String token = CacheManager.getInstance(App.getInstance()).getString("user_token");
        // Removing User-Agent before adding it replaces any existing value rather than sending
        // two. A blank token is sent as an empty x-ck-tk header instead of being left out.
        request = request.newBuilder()
                         .removeHeader("User-Agent")
                         .addHeader("User-Agent", userAgent)
                         .addHeader("x-ck-tk", StringUtils.isBlank(token) ? "" : token)
                         .build();

        return chain.proceed(request);
    }
}
