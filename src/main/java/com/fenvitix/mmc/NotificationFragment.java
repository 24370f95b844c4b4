/*
 * Builds the notification screen from two independent sources, both keyed by the user id read from
 * AppStorage before either starts. One is a daily-report message fetched from the API and shown in
 * a text view when the request returns. The other is a list of NotificationItem entries saved as
 * JSON in the "notification" preferences under that user id. The request is only enqueued, so the
 * saved list is read and shown first, and the message text may change afterwards.
 */
package com.fenvitix.mmc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvitix.mmc.api.ApiProvider;
import com.fenvitix.mmc.api.ApiService;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.model2.PerformanceResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment {
    private ApiService apiService;
    private int userId;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private AppStorage sessionManager;
    private Context context;
    private TextView notificationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        sessionManager = new AppStorage();
        context = container.getContext();

        try {
            getActivity().setTitle(getResources().getString(R.string.notification));
        } catch (Exception e) {
            Log.e("Home", "onCreateView: " + e.getLocalizedMessage());
        }

        notificationText = view.findViewById(R.id.notificationDataTV);
        recyclerView = view.findViewById(R.id.recycleView);

        List<NotificationItem> notificationItemList = new ArrayList<>();

        apiService = ApiProvider.getService();
        userId = sessionManager.getUserId(context);

        // Retrofit calls these on the main thread, so the view is updated directly; the text
        // changes only for HTTP 200 with error false and a non-empty message, and a failure leaves
        // the text as it was.
        apiService.getDailyReport(userId).enqueue(new Callback<PerformanceResponse>() {
            @Override
            public void onResponse(Call<PerformanceResponse> call, Response<PerformanceResponse> response) {
                if (response.code() == 200) {
                    if (!response.body().getError()) {
                        if (response.body().getMessage() != null && !response.body().getMessage().equals("")) {
                            notificationText.setText(response.body().getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PerformanceResponse> call, Throwable t) {
            }
        });

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("notification", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // An absent key gives an empty string, and then no list is shown.
        String json = sharedPreferences.getString(String.valueOf(userId), "");
        if (json.isEmpty()) {
            notificationItemList = new ArrayList<>();
        } else {
            Type listType = new TypeToken<List<NotificationItem>>() {
            }.getType();
            notificationItemList = gson.fromJson(json, listType);

            // After reversing, the last stored entry comes first and is then dropped, so a saved
            // list A, B, C shows B above A.
            Collections.reverse(notificationItemList);
            notificationItemList.remove(0);

            // If nothing remains, no adapter or layout manager is attached and the list stays
            // empty.
            if (notificationItemList.size() > 0) {
                adapter = new NotificationAdapter(getContext(), notificationItemList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        return view;
    }
}
