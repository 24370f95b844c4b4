/*
 * Builds a single Retrofit instance with the shared OkHttp client and a Gson converter. The first
 * baseUrl passed wins, because later calls return the cached instance and ignore their argument.
 */
package com.fenvitix.mmc.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitFactory {
    private static Retrofit retrofit = null;
    static OkHttpClient httpClient = UnsafeHttpClientFactory.buildUnsafeClient();

    public static Retrofit createRetrofit(String baseUrl) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(httpClient);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
            retrofit = builder.build();
        }

        return retrofit;
    }
}
