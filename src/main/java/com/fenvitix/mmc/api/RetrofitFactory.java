package com.fenvitix.mmc.api;

import i.a0;

import retrofit2.Retrofit;

public class RetrofitFactory {
    private static Retrofit retrofit = null;
    static a0 httpClient = UnsafeHttpClientFactory.buildUnsafeClient();

    public static Retrofit createRetrofit(String baseUrl) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl);
            builder.client(httpClient);
            builder.addConverterFactory(retrofit2.w.a.a.a());
            retrofit = builder.build();
        }

        return retrofit;
    }
}
