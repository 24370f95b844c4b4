/*
 * Declares the two backend calls: a GET of the daily report with the user id placed in the path,
 * and a form-encoded POST login that returns a UserProfile.
 */
package com.fenvitix.mmc.api;

import com.fenvitix.mmc.model2.PerformanceResponse;
import com.fenvitix.mmc.model2.UserProfile;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @GET("daily_report/{id}")
    retrofit2.Call<PerformanceResponse> getDailyReport(@Path("id") int userId);

    @POST("login")
    @FormUrlEncoded
    retrofit2.Call<UserProfile> login(@Field("username") String username,
                                      @Field("password") String password);

}
