/*
 * Hands out the one HttpApi implementation that Retrofit builds from the shared RetrofitClient.
 */
package com.ixbetec.creatorpkg.model.http;

/**
 * ApiFactory为接口对象管理类
 */

public enum ApiFactory {

    INSTANCE;

    /**
     * Stays null until the first getHttpAPI call creates it. Later calls return the same object.
     */
    private static HttpApi httpApis;

    public static HttpApi getHttpAPI() {
        if (httpApis == null)
            httpApis = RetrofitClient.INSTANCE.getRetrofit()
                                              .create(HttpApi.class);

        return httpApis;
    }
}
