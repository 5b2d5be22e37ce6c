/*
 * Builds the single OkHttpClient that RetrofitClient passes to Retrofit, once, when the enum
 * constant is first used. The client runs the logging and header interceptors and keeps an HTTP
 * cache in the app cache directory. It bypasses proxies, checks TLS against the platform's default
 * trust store and hostname verifier, and uses 20 second read and connect timeouts.
 */
package com.ixbetec.creatorpkg.model.http;

import com.ixbetec.creatorpkg.app.App;

import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp工厂
 */

public enum OKHttpFactory {
    INSTANCE;

    private OkHttpClient okHttpClient = null;

    OKHttpFactory() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        //设置 请求的缓存的大小跟位置
        Cache cache = new Cache(App.getInstance()
                                   .getCacheDir(), 1024 * 1024 * 10); //10Mb

        try {
            //使用系统默认的证书信任管理
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // Takes the first trust manager and casts it to X509TrustManager. The same object goes
            // to both the SSL context and the builder.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Application interceptors run in the order they are added, so logging sees each
            // request before HeaderInterceptor adds its headers.
            builder.addInterceptor(httpLoggingInterceptor);
            builder.addInterceptor(new HeaderInterceptor(RequestHelper.getUserAgent()));
            builder.cache(cache);
            // NO_PROXY makes requests ignore any system proxy setting.
            builder.proxy(Proxy.NO_PROXY);
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            builder.retryOnConnectionFailure(true);

            // Each timeout applies separately, so a slow server can take up to 20 seconds to
            // connect and another 20 per read.
            builder.readTimeout(20, TimeUnit.SECONDS)
                   .connectTimeout(20, TimeUnit.SECONDS);

            //SSL 证书认证
            builder.hostnameVerifier((hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier()
                                                                              .verify(hostname, session));

            okHttpClient = builder.build();

        } catch (Exception e) {
            // On any exception the field stays null, and getOkHttpClient then returns null.
            e.printStackTrace();
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
