package com.fenvitix.mmc.api;

import com.fenvitix.mmc.model2.PerformanceResponse;
import com.fenvitix.mmc.model2.UserProfile;

import retrofit2.x.b;
import retrofit2.x.d_2;
import retrofit2.x.e_2;
import retrofit2.x.l;
import retrofit2.x.p;

public interface ApiService {

    @e_2("daily_report/{id}")
    retrofit2.Call<PerformanceResponse> getDailyReport(@p("id") int eiin);

    @l("login")
    @d_2
    retrofit2.Call<UserProfile> login(@b("username") String username,
                                      @b("password") String password);

}
