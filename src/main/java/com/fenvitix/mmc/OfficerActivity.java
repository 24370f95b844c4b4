/*
 * Hosts the officer's screens: a toolbar, a navigation drawer and one content frame whose fragment
 * each drawer choice swaps. onCreate picks the notification or officer home fragment from the
 * launching intent, loads the user's Realm record into the drawer header, and logs out if there is
 * none. Drawer items other than logout are refused until location services are ready, and the
 * inspection screens first open an EIIN screen when the session has none. Unless a notification
 * was shown today, the daily report is fetched; a non-empty message joins a per-user JSON list and
 * is posted as a notification.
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
 * Implements the listener interface of each fragment it hosts so they can call back into it, plus
 * drawer item selection.
 */
public class OfficerActivity extends AppCompatActivity
        implements OfficerHomeFragment.OnFragmentInteractionListener, SchoolInspectionFragment.OnFragmentInteractionListener
        , ClassInspectionFragment.OnFragmentInteractionListener, EiinFragment.EiinListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Retrofit service from ApiProvider; fetchNotifications uses it for the daily report request.
     */
    private ApiService apiService;

    /**
     * Session store for the user ID and EIIN, cleared on logout; created in onCreate.
     */
    private AppStorage session;
    /**
     * Realm-managed record of the logged-in user; its getNameBn and getProfile_name values fill
     * the drawer header, and it is readable only while realm is open.
     */
    private InstituteUser user;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private Realm realm;
    private Context context = this;
    /**
     * Shared by onCreate and the notification drawer item; each use begins a new transaction
     * before committing, so no earlier transaction is reused.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Null until the first onResume builds one; replaced on every resume and stopped on every
     * pause.
     */
    private app.connectivity.monitor.ConnectivityMonitor connectivityMonitor;
    /**
     * Copy of the session user ID, set in onCreate after the user check; it is both the API
     * argument and the preference key for the notification list.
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
     * Header labels found in onCreate and filled only once the user record is found.
     */
    private TextView instituteLocationView;
    private TextView instituteNameView;

    /**
     * Looks the view up by ID in the current layout, so a fragment's root view is found only while
     * that fragment is attached. A missing view counts as not shown, and isShown is false when any
     * ancestor is hidden.
     */
    private boolean isViewShown(int viewId) {
        if (findViewById(viewId) != null)
            return findViewById(viewId).isShown();
        return false;
    }

    /**
     * When either permission is missing, asks for both with request code 1 and returns false; the
     * answer comes back asynchronously.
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
                    Log.d("Tried", "Hiding keyboard");
                }
            }
        }

        // The event is always passed on, so the touched view still receives the tap.
        return super.dispatchTouchEvent(event);

    }

    /**
     * Returns today's date in the default time zone as year/month/day with a trailing space;
     * onCreate compares it with the date showNotification stores, so both must use this method.
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd ");
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public void onBackPressed() {
        getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // An open drawer takes the back press; otherwise the default handling pops the back stack
        // or finishes the activity when the stack is empty.
        DrawerLayout drawer = findViewById(R.id.officer_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Order matters here: the layout must be set before any findViewById, Realm.init must come
     * before getDefaultInstance, and the header is filled only after the user record is found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officer);
        requestPermissions();
        session = new AppStorage();
        apiService = ApiProvider.getService();

        // From here on, the main thread may run any operation, including disk and network access,
        // without StrictMode intervening.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // When location services are not ready, setUpActivity is called; onNavigationItemSelected
        // repeats this check on every drawer choice.
        if (!AppUtils.isLocationServiceReady(this))
            AppUtils.setUpActivity(this);

        // The intent carries "notification" = 1 when it comes from the notification posted by
        // showNotification; otherwise officer home opens. Neither transaction goes on the back
        // stack, so back from this first screen leaves the activity.
        if (getIntent().getIntExtra("notification", 0) == 1) {

            NotificationFragment notificationFragment = new NotificationFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, notificationFragment);
            fragmentTransaction.commit();
        } else {
            OfficerHomeFragment officerHomeFragment = new OfficerHomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, officerHomeFragment);
            fragmentTransaction.commit();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.officer_drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets the
        // button's icon to the drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.officer_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Both labels come from the first navigation header (index 0).
        instituteNameView = navigationView.getHeaderView(0).findViewById(R.id.institute_name);
        instituteLocationView = navigationView.getHeaderView(0).findViewById(R.id.institute_location);
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        RealmQuery<InstituteUser> query = realm.where(InstituteUser.class);
        // The session ID is boxed to match the Realm field in equalTo; findFirst returns null when
        // no stored record has that ID.
        query.equalTo("userId", Integer.valueOf(session.getUserId(context)));
        user = query.findFirst();
        // With no matching record, the activity logs out and returns before filling the header or
        // starting the alarm service; realm is already assigned, so onDestroy can still close it.
        if (user == null) {
            Toast.makeText(context, "Session Expired", Toast.LENGTH_SHORT).show();
            logout();
            return;
        } else {
            // The header is filled from the Realm record rather than the session, and only then
            // does the alarm service start.
            instituteNameView.setText(user.getNameBn());
            instituteLocationView.setText(user.getProfile_name());
            startService(new Intent(this, AlarmScheduleService.class));
        }

        userId = session.getUserId(context);
        // The fetch is skipped when the stored date equals today. The date is saved only when a
        // notification is shown, so a day with no message or a failed call is fetched again on the
        // next onCreate.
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
        // Closes the Realm opened in onCreate; the user record cannot be read after this.
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            // The alarm service is stopped before logout cancels the alarm, clears the session and
            // finishes the activity; the item still reaches the superclass handler afterwards.
            Intent intent = new Intent(this, AlarmScheduleService.class);
            stopService(intent);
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
        // A new connectivityMonitor is built on each resume and kept so onPause can reach it.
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
        Call<PerformanceResponse> call = apiService.getDailyReport(userId);
        call.enqueue(new Callback<PerformanceResponse>() {
            @Override
            public void onResponse(Call<PerformanceResponse> call, Response<PerformanceResponse> response) {
                // Each response, successful or not, is logged as an API analytics event with its
                // request URL.
                AppUtils.logAnalyticsEvent(OfficerActivity.this, AppUtils.AnalyticsEvent.API, response.raw().request().url().toString());

                if (response.isSuccessful()) {
                    // isSuccessful accepts any 2xx code, but only 200 goes on; a 204, for example,
                    // stores nothing.
                    if (!(response.code() == 200))
                        return;
                    // A body whose error flag is true is dropped without logging; an empty or null
                    // message also stops here.
                    if (!response.body().getError()) {
                        try {

                            if (response.body().getMessage() == null || response.body().getMessage().equals(""))
                                return;
                            SharedPreferences prefs = getSharedPreferences("notification", MODE_PRIVATE);
                            Gson gson = new Gson();
                            // The list is keyed by the user ID as text (userId 42 uses key "42"),
                            // and an empty string means no list yet. The TypeToken lets Gson
                            // rebuild a List of NotificationItem despite generic erasure.
                            String json = prefs.getString(String.valueOf(userId), "");
                            List<NotificationItem> notification;
                            if (json.isEmpty()) {
                                notification = new ArrayList<NotificationItem>();
                            } else {
                                Type type = new TypeToken<List<NotificationItem>>() {
                                }.getType();
                                notification = gson.fromJson(json, type);
                            }
                            // The new item, pairing the performance date with the message, goes at
                            // the end, so the list keeps arrival order.
                            notification.add(new NotificationItem(response.body().getPerformanceDate(), response.body().getMessage()));
                            notificationPrefs = getSharedPreferences("notification", MODE_PRIVATE);
                            SharedPreferences.Editor editor = notificationPrefs.edit();
                            editor.putString(String.valueOf(userId), gson.toJson(notification));
                            // apply writes in the background; the updated list is readable from
                            // memory at once.
                            editor.apply();
                            showNotification(response.body().getMessage());


                        } catch (Exception e) {
                            // A failure while reading, parsing or saving is printed to the log,
                            // and no notification is shown.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PerformanceResponse> call, Throwable t) {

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
        // FLAG_UPDATE_CURRENT with request code 0 keeps one pending intent whose extras are
        // refreshed each call.
        Intent intent = new Intent(this, OfficerActivity.class).putExtra("notification", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("Multimedia Classroom");
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        // Priority, lights and sound set on the builder take effect below Android 8.0; from 8.0
        // the channel settings apply instead.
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

        // Channels exist from API 26; the builder's channel ID must match the created channel.
        // Creating a channel that already exists leaves its user-visible settings as they are.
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
        // ID 0 is reused, so a new notification replaces one still showing.
        notificationManager.notify(0, notification);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Until location services are ready, every item except logout only reruns setUpActivity
        // and returns true, leaving the drawer open and the screen unchanged.
        if (!AppUtils.isLocationServiceReady(this) && item.getItemId() != R.id.nav_logout) {
            AppUtils.setUpActivity(this);
            return true;
        }

        // Stays null for the inspection and notification items, which commit their own
        // transactions, so only officer home reaches the shared commit below.
        Fragment fragment = null;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Officer home is rebuilt only when its root view is not already on screen; picking it
        // again just closes the drawer.
        if (id == R.id.nav_officer_home) {
            if (!isViewShown(R.id.fragment_officer_home)) {
                fragment = new OfficerHomeFragment();
                Log.d("Opened", "Officer Home");
            }

        } else if (id == R.id.nav_school_inspection) {
            if (!isViewShown(R.id.fragment_school_inspection)) {
                //Create the bundle
                Bundle bundle = new Bundle();
                // With no EIIN in the session, EiinFragment opens with target "school" and referer
                // "home" as arguments; with one, SchoolInspectionFragment opens with an empty
                // bundle.
                if (session.getEiin(this) == null) {
                    bundle.putString("target", "school");
                    bundle.putString("referer", "home");
                    fragment = new EiinFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // Each branch commits on its own and resets fragment to null, so the shared
                    // commit at the end does not add the screen a second time.
                    fragment = null;
                } else {
                    fragment = new SchoolInspectionFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    fragment = null;
                }
                Log.d("Opened", "SchoolInspectionFragment");

            }
        } else if (id == R.id.nav_notification) {
            // The notification screen replaces the frame without a back-stack entry and is rebuilt
            // even when already showing.
            NotificationFragment notificationFragment = new NotificationFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, notificationFragment);
            fragmentTransaction.commit();

        } else if (id == R.id.nav_class_inspection) {
            // The guard uses the fragment_school_rating view ID; while that view is on screen,
            // this item only closes the drawer.
            if (!isViewShown(R.id.fragment_school_rating)) {
                //Create the bundle
                Bundle bundle = new Bundle();
                // With no EIIN in the session, EiinFragment opens with target "class" and referer
                // "home"; with one, ClassInspectionFragment opens with an empty bundle.
                if (session.getEiin(this) == null) {
                    bundle.putString("target", "class");
                    bundle.putString("referer", "home");
                    fragment = new EiinFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    fragment = null;
                } else {
                    fragment = new ClassInspectionFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    fragment = null;
                }
            }
        } else if (id == R.id.nav_logout) {
            // Logout clears the session and finishes the activity; fragment stays null, so no
            // transaction follows.
            logout();
        }

        // Only officer home reaches here with a fragment; it replaces the frame and goes on the
        // back stack.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        // The drawer closes for every item that passes the location check, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.officer_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Attaches the bundle as the fragment's arguments, then replaces the content frame and adds
     * the change to the back stack, the same steps the inspection branches run inline.
     */
    private void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
