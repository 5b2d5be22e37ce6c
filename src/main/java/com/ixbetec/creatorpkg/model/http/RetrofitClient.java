/*
 * Builds the one Retrofit instance on OKHttpFactory's client and ApiBaseUrl's baseUrl, which
 * ApiFactory uses to create HttpApi. Plain String responses go to StringConverterFactory, and
 * every other type goes to Gson.
 */
package com.ixbetec.creatorpkg.model.http;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit客户端
 */

public enum RetrofitClient implements ApiBaseUrl {

    INSTANCE;

    /**
     * Converter order matters: StringConverterFactory is asked first and claims only String,
     * returning null otherwise, so Gson receives everything else.
     */
    private final Retrofit retrofit =
            new Retrofit.Builder().client(OKHttpFactory.INSTANCE.getOkHttpClient())
                                  .baseUrl(baseUrl)
                                  .addConverterFactory(StringConverterFactory.create())
                                  .addConverterFactory(GsonConverterFactory.create())
                                  .build();

    public Retrofit getRetrofit() {
        return retrofit;
    }

}
