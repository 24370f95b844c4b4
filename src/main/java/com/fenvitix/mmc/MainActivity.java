/*
 * Hosts the main screen for a logged-in user: a toolbar, a navigation drawer and one content frame
 * whose fragment each drawer choice swaps. onCreate sets up the layout and picks the notification
 * or home fragment from the launching intent. It then loads the user's Realm record and logs out
 * if there is none. Unless a notification was already shown today, it requests the daily report. A
 * non-empty message is appended to a per-user JSON list in shared preferences and posted as a
 * system notification whose tap reopens this activity on the notification screen.
 */
package com.fenvitix.mmc;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.fenvitix.mmc.api.ApiProvider;
import com.fenvitix.mmc.api.ApiService;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.model2.PerformanceResponse;
import com.fenvitix.mmc.realm.InstituteUser;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements each hosted fragment's listener interface so those fragments can report back to this
 * activity, and receives drawer item clicks through onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements ReportFormFragment.OnFragmentInteractionListener, ReportPreviewFragment.OnFragmentInteractionListener,
        ConfirmationFragment.ConfirmationListener, ReportFragment.OnFragmentInteractionListener, HomeFragment.HomeListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Retrofit service from ApiProvider; fetchNotifications uses it to request the daily report.
     */
    private ApiService apiService;

    /**
     * Session store read for the user ID and display name and cleared on logout; it is created in
     * onCreate, so it is null before that.
     */
    private AppStorage session;
    /**
     * Opened in onCreate and closed in onDestroy; the user record read from it can only be used
     * while this instance is open.
     */
    private Realm realm;
    private Context context = this;
    /**
     * Realm-managed record of the logged-in user, found by the session's user ID; onCreate logs
     * out when no record matches.
     */
    public InstituteUser user;

    /**
     * Null until the first onResume builds one; replaced on every resume and stopped on every
     * pause.
     */
    private app.connectivity.monitor.ConnectivityMonitor connectivityMonitor;

    /**
     * Copy of the session user ID, set in onCreate after the user check passes; fetchNotifications
     * uses it for the API call and as the preference key of the user's notification list.
     */
    private int userId;
    /**
     * Preferences file "isNotification", whose "date" entry holds the day a notification was last
     * shown.
     */
    private SharedPreferences prefs;
    /**
     * Preferences file "notification", holding one JSON list of notification items per user ID.
     */
    private SharedPreferences notificationPrefs;
    private NotificationManager notificationManager;
    private androidx.core.app.NotificationCompat.Builder notificationBuilder;

    /**
     * Looks the view up by ID in the current layout, so a fragment's root view is found only while
     * that fragment is attached. A missing view counts as not shown, and isShown is also false
     * when any ancestor is hidden.
     */
    private boolean isViewShown(int viewId) {
        if (findViewById(viewId) != null)
            return findViewById(viewId).isShown();
        return false;
    }

    /**
     * When either permission is missing, asks for both with request code 1 and returns false. The
     * answer arrives asynchronously, so true only means both were already granted.
     */
    private boolean requestPermissions() {
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK, "com.android.alarm.permission.SET_ALARM"},
                    1);
            return false;
        }
        return true;
    }

    /**
     * True only when both the wake-lock and the alarm permission are granted.
     */
    private boolean hasPermissions() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, "com.android.alarm.permission.SET_ALARM") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Cancels the scheduled alarm and clears the stored session before the login screen opens;
     * finish removes this activity so back cannot return to it.
     */
    private void logout() {
        AlarmScheduleService.cancelAlarm(this);
        session.clearUserData(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * On a touch that starts outside the focused text field, drops that field's focus and hides
     * the soft keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // Raw event coordinates are screen coordinates, the same space as the field's
                // global visible rectangle, so a tap inside the field keeps the keyboard open.
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        // The event is always passed on, so the touched view still receives the tap that closed
        // the keyboard.
        return super.dispatchTouchEvent(event);

    }

    /**
     * Returns today's date in the default time zone as year/month/day followed by a trailing
     * space. onCreate compares this exact string with the date stored by showNotification, so both
     * must come from this method.
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ");
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the confirmation fragment's view is on screen, its back-stack entry is popped
        // first; the drawer check below still runs in the same press.
        if (findViewById(R.id.fragment_confirmation) != null && findViewById(R.id.fragment_confirmation).isShown()) {
            getSupportFragmentManager().popBackStack();
        }
        // An open drawer takes the back press. Otherwise the default handling pops the back stack
        // or finishes the activity, and any exception from it becomes a short toast instead of a
        // crash.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "A problem occurred", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Order matters here: the layout must be set before any findViewById, Realm.init must come
     * before getDefaultInstance, and userId is read only after the user record check passes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        requestPermissions();
        session = new AppStorage();
        apiService = ApiProvider.getService();
        // From here on, the main thread may run any operation, including disk and network access,
        // without StrictMode intervening.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (!AppUtils.isAllSetupReady(this))
            AppUtils.setUpActivityPermissions(this);

        // The intent carries "notification" = 1 when it comes from the notification posted by
        // showNotification; any other value, or no extra, opens home. Neither transaction goes on
        // the back stack, so pressing back on this first screen leaves the activity.
        if (getIntent().getIntExtra("notification", 0) == 1) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            com.fenvitix.mmc.NotificationFragment notificationFragment = new com.fenvitix.mmc.NotificationFragment();
            fragmentTransaction.replace(R.id.content_frame, notificationFragment);
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            com.fenvitix.mmc.HomeFragment homeFragment = new com.fenvitix.mmc.HomeFragment();
            fragmentTransaction.replace(R.id.content_frame, homeFragment);
            fragmentTransaction.commit();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets the
        // button's icon to the drawer's current open or closed state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 is the first navigation header; its institute name label is filled from
        // the session once the user check passes.
        TextView instituteNameView = navigationView.getHeaderView(0).findViewById(R.id.institute_name);
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        RealmQuery<InstituteUser> query = realm.where(InstituteUser.class);
        // The session ID is boxed to match the Realm field in equalTo; findFirst returns null when
        // no stored record has that ID.
        query.equalTo("userId", Integer.valueOf(session.getUserId(context)));
        user = query.findFirst();
        // With no matching record, the activity logs out and returns before starting the alarm
        // service or fetching notifications. realm is already assigned, so onDestroy can still
        // close it.
        if (user == null) {
            Toast.makeText(context, "Session Expired", Toast.LENGTH_SHORT).show();
            logout();
            return;
        } else {
            startService(new Intent(this, AlarmScheduleService.class));
        }
        instituteNameView.setText(session.getName(this));

        userId = session.getUserId(context);
        // The fetch is skipped when the stored date equals today. The date is written only when a
        // notification is shown, so a day whose response failed or had no message is fetched again
        // on the next onCreate.
        prefs = context.getSharedPreferences("isNotification", Context.MODE_PRIVATE);
        if (!prefs.getString("date", "").equals(getCurrentDate())) {
            fetchNotifications();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate; after this, user and any other record from it can
        // no longer be read.
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logout finishes the activity, yet the item is still handed to the superclass handler
        // below.
        if (id == R.id.action_logout) {
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that happens before any resume has built a monitor.
        if (connectivityMonitor != null) {
            connectivityMonitor.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new connectivityMonitor is built on every resume and kept here so onPause can reach it.
        connectivityMonitor = AppUtils.buildInternetDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Requests the daily report for userId asynchronously. Retrofit delivers the callbacks on the
     * main thread, so they can write preferences and post the notification directly.
     */
    public void fetchNotifications() {
        Log.e("MainActivity", "getNotification: " + userId);
        Call<PerformanceResponse> call = apiService.getDailyReport(userId);
        call.enqueue(new Callback<PerformanceResponse>() {
            @Override
            public void onResponse(Call<PerformanceResponse> call, Response<PerformanceResponse> response) {
                // Each response, successful or not, is logged as an API analytics event with its
                // request URL.
                AppUtils.logAnalyticsEvent(MainActivity.this, AppUtils.AnalyticsEvent.API, response.raw().request().url().toString());

                if (response.isSuccessful()) {
                    // isSuccessful accepts any 2xx code, but only 200 goes on; a 204, for example,
                    // returns here with nothing stored.
                    if (!(response.code() == 200))
                        return;
                    // Only a body whose error flag is false and whose message is non-empty is
                    // stored and shown.
                    if (!response.body().getError()) {
                        try {

                            if (response.body().getMessage() == null || response.body().getMessage().equals(""))
                                return;
                            SharedPreferences prefs = getSharedPreferences("notification", MODE_PRIVATE);
                            Gson gson = new Gson();
                            // The list is keyed by the user ID as text, so for userId 42 the key
                            // is "42", and an empty string means no list yet. Gson needs the
                            // TypeToken to rebuild a List of NotificationItem because generic
                            // types are erased at runtime.
                            String json = prefs.getString(String.valueOf(userId), "");
                            List<NotificationItem> notification;
                            if (json.isEmpty()) {
                                notification = new ArrayList<NotificationItem>();
                            } else {
                                Type type = new TypeToken<List<NotificationItem>>() {
                                }.getType();
                                notification = gson.fromJson(json, type);
                            }
                            // The new item pairs the performance date with the message and goes at
                            // the end, so the stored list keeps arrival order.
                            notification.add(new NotificationItem(response.body().getPerformanceDate(), response.body().getMessage()));
                            notificationPrefs = getSharedPreferences("notification", MODE_PRIVATE);
                            SharedPreferences.Editor editor = notificationPrefs.edit();
                            editor.putString(String.valueOf(userId), gson.toJson(notification));
                            // apply writes to disk in the background, so the updated list is
                            // readable from memory at once even before the write finishes.
                            editor.apply();
                            showNotification(response.body().getMessage());


                        } catch (Exception e) {
                            // A failure while reading, parsing or saving is only logged, and no
                            // notification is shown for it.
                            Log.e("MainActivity", "onResponse: " + e.getLocalizedMessage());
                        }
                    } else {
                        Log.e("MainActivity", "onResponse: Error");
                    }
                }
            }

            @Override
            public void onFailure(Call<PerformanceResponse> call, Throwable t) {
                // A network failure is only logged; since no date is saved, the next onCreate
                // requests the report again.
                Log.e("MainActivity", "onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Records today as the notification date, then posts a high-priority message notification
     * whose tap reopens this activity on the notification fragment.
     */
    public void showNotification(String message) {
        // Writing the date here is what makes onCreate skip the fetch for the rest of the day.
        SharedPreferences.Editor editor = getSharedPreferences("isNotification", MODE_PRIVATE).edit();
        editor.putString("date", getCurrentDate());
        editor.apply();
        // FLAG_ACTIVITY_NEW_TASK lets the notification start the activity from outside a task.
        // FLAG_UPDATE_CURRENT with request code 0 keeps a single pending intent whose extras are
        // refreshed on each call.
        Intent intent = new Intent(this, MainActivity.class).putExtra("notification", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Multimedia Classroom");
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        // Priority, lights and sound set on the builder take effect below Android 8.0; from 8.0
        // the channel's importance, lights and vibration apply instead.
        notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setCategory(androidx.core.app.NotificationCompat.CATEGORY_MESSAGE);
        notificationBuilder.setStyle(new androidx.core.app.NotificationCompat.BigTextStyle());
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setLights(Color.GREEN, 500, 1000);
        notificationBuilder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from API 26; the builder's channel ID must match the created channel so
        // the notification is posted on it. Creating a channel that already exists leaves its
        // user-visible settings as they are.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = "10001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = notificationBuilder.build();
        // Sets the auto-cancel flag on the built notification as well, so a tap dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // ID 0 is reused, so a new notification replaces one still showing instead of stacking
        // beside it.
        notificationManager.notify(0, notification);
    }

    /**
     * Home, report form and report are rebuilt only when their root view is not already on screen,
     * so picking the current screen just closes the drawer. A chosen screen replaces the content
     * frame and goes on the back stack; the notification screen replaces it without a back-stack
     * entry, and an unknown item falls back to home.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;
        switch (id) {
            case R.id.nav_home:
                if (!isViewShown(R.id.fragment_home))
                    fragment = new HomeFragment();
                break;
            case R.id.nav_report_form:
                if (!isViewShown(R.id.fragment_report_form)) {
                    fragment = new ReportFormFragment();
                }
                break;
            case R.id.nav_report:
                if (!isViewShown(R.id.fragment_report))
                    fragment = new ReportFragment();
                break;
            case R.id.nav_logout:
                // The alarm service is stopped before logout cancels the alarm and finishes this
                // activity; fragment stays null, so no transaction follows.
                Intent intent = new Intent(this, AlarmScheduleService.class);
                stopService(intent);
                logout();
                break;
            case R.id.nav_notification:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                NotificationFragment notificationFragment = new NotificationFragment();
                fragmentTransaction.replace(R.id.content_frame, notificationFragment);
                fragmentTransaction.commit();
                break;
            default:
                fragment = new HomeFragment();
        }

        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        // The drawer closes for every item, and returning true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
