/*
 * Lazily builds one shared ApiService from the Retrofit instance for AppUtils.BASE_URL, then
 * returns that same object on every later call.
 */
package com.fenvitix.mmc.api;

import com.fenvitix.mmc.device.AppUtils;

public class ApiProvider {
    private static final String baseUrl = AppUtils.BASE_URL;
    private static ApiService service;

    public static ApiService getService() {
        if (service == null) {
            service = RetrofitFactory.createRetrofit(baseUrl).create(ApiService.class);
        }

        return service;
    }
}
