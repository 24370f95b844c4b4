/*
 * Runs on each alarm broadcast and asks the API for the user's daily report at most once per local
 * calendar day, using the date stored in "isNotification" as the marker. When the report has a
 * non-empty message and a nonzero group is stored, it records today's date, posts a high-priority
 * notification that opens a screen chosen by the group, and appends the message to a per-user JSON
 * history. A partial wake lock is held across the asynchronous call and released at the end of
 * onResponse, in onFailure, or at once when no request is made. About one second after onReceive,
 * AlarmScheduleService is started whatever the report outcome.
 */
package com.fenvitix.mmc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvitix.mmc.api.ApiProvider;
import com.fenvitix.mmc.api.ApiService;
import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.model2.PerformanceResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A new receiver instance handles each broadcast, so the instance fields only carry values between
 * onReceive and its callbacks, while the two static fields are shared and overwritten by every
 * showNotification call.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static NotificationManager notificationManager;
    private AppStorage session;
    private int userId;
    private SharedPreferences datePrefs;
    private SharedPreferences notificationPrefs;
    private ApiService apiService;
    private static NotificationCompat.Builder notificationBuilder;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("Receiverr", "AlarmReceiver onReceive @: " + (new SimpleDateFormat("yyyy/MMMM/dd HH:mm:ss")).format(new Date()));

        session = new AppStorage();

        // The request finishes after onReceive returns, so without this lock the CPU could sleep
        // before the callback runs; it is acquired with no timeout, so each path that ends the
        // work releases it.
        final PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mmc:AlarmReceiver");
        wakeLock.acquire();
        apiService = ApiProvider.getService();

        // The argument to getDailyReport and the key of the stored notification history.
        userId = session.getUserId(context);
        datePrefs = context.getSharedPreferences("isNotification", Context.MODE_PRIVATE);

        // The report is requested only when the "date" stored in "isNotification" differs from
        // getTodayDate(). Both sides must use the same format, including its trailing space.
        if (!datePrefs.getString("date", "").equals(getTodayDate())) {
            // enqueue returns at once and Retrofit delivers the callback later on the main thread,
            // so the code below runs outside onReceive.
            apiService.getDailyReport(userId).enqueue(new Callback<PerformanceResponse>()
            {
                @Override
                public void onResponse(Call<PerformanceResponse> call, Response<PerformanceResponse> response) {

                    // isSuccessful accepts any 2xx code; the second test narrows handling to
                    // exactly 200, so a 204 or 201 is ignored and the lock is still released
                    // below.
                    if (response.isSuccessful() && response.code() == 200) {

                        if (!response.body().getError()) {

                            try {

                                // A null or empty message stores no date, so the next alarm on the
                                // same day requests the report again.
                                if (response.body().getMessage() != null && !response.body().getMessage().equals("")) {

                                    int id = session.getGroup(context);


                                    // Group 0 is treated as having no session: the login screen
                                    // opens and no date is stored, so later alarms keep retrying
                                    // the request.
                                    if (id != 0) {


                                        // Writing today's date before the notification is shown
                                        // makes every later alarm on the same day skip the
                                        // request.
                                        SharedPreferences dateSend = context.getSharedPreferences("isNotification", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor sendEditor = dateSend.edit();
                                        sendEditor.putString("date", getTodayDate());
                                        sendEditor.apply();

                                        int type = session.getGroup(context);

                                        // Only groups 20 and 13 get a notification; any other
                                        // nonzero group still stores the date and adds the message
                                        // to the history.
                                        if (type == 20) {
                                            showNotification(context, MainActivity.class, response.body().getMessage());
                                        } else if (type == 13) {
                                            showNotification(context, OfficerActivity.class, response.body().getMessage());
                                        }

                                        SharedPreferences dateResend = context.getSharedPreferences("isNotification", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor resendEditor = dateResend.edit();
                                        resendEditor.putString("date", getTodayDate());
                                        resendEditor.apply();

                                        // Sets the int "i" in the "i" preferences file to 1 each
                                        // time a message is handled here.
                                        SharedPreferences countPrefs = context.getSharedPreferences("i", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = countPrefs.edit();
                                        editor.putInt("i", 1);
                                        editor.apply();

                                        SharedPreferences settings = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor1;

                                        Gson gson = new Gson();
                                        List<NotificationItem> notifications;

                                        // History is a JSON list of NotificationItem under the key
                                        // String.valueOf(userId), e.g. "57" for a value of 57.
                                        // Each handled message appends one item, and nothing here
                                        // removes entries.
                                        String json = settings.getString(String.valueOf(userId), "");
                                        if (json.isEmpty()) {
                                            notifications = new ArrayList<>();
                                        } else {
                                            Type listType = new TypeToken<List<NotificationItem>>() {
                                            }.getType();
                                            notifications = gson.fromJson(json, listType);
                                        }
                                        notifications.add(new NotificationItem(response.body().getPerformanceDate(), response.body().getMessage()));

                                        notificationPrefs = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
                                        editor1 = notificationPrefs.edit();
                                        String notificationItems = gson.toJson(notifications);

                                        editor1.putString(String.valueOf(userId), notificationItems);
                                        editor1.apply();

                                    } else if (id == 0) {
                                        // The receiver's context is not an activity, so starting
                                        // one from it needs FLAG_ACTIVITY_NEW_TASK.
                                        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }

                                }
                            } catch (Exception e) {
                                // Any exception in the handling above, such as a history string
                                // Gson cannot parse, opens the login screen instead and stores no
                                // history.
                                context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                e.printStackTrace();
                            }
                        }
                    }
                    wakeLock.release();
                }

                @Override
               public void onFailure(Call<PerformanceResponse> call, Throwable t) {
                    wakeLock.release();
                }
            });
        } else {
            // no request: nothing is left to keep the device awake for
            wakeLock.release();
        }

        Log.d("Receiverr", "Called");

        // new Handler() binds to the looper of the thread running onReceive, which for a broadcast
        // receiver is the main thread; the task runs 1000 ms later whether or not a request was
        // sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // start AlarmScheduleService only
                try {
                    // On Android 8 and later startService throws when the app is in the
                    // background; that exception is caught and logged, so the receiver does not
                    // crash.
                    context.startService(new Intent(context.getApplicationContext(), AlarmScheduleService.class));
                } catch (Exception e) {
                    Log.e("AlarmReceiver", "run: " + e.getLocalizedMessage());
                }
            }
        }, 1000);
    }

    /**
     * Formats the current time as ten digits in the order month, two-digit year, day, hour,
     * second; with at most 12 in the leading place the value stays under Integer.MAX_VALUE
     * (2147483647). Minutes are not included, so two posts that match in the other fields share an
     * id and the later replaces the earlier.
     */
    private int generateNotificationId() {
        Date date = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("MMyyddHHss");
        return Integer.valueOf(ft.format(date));

    }

    /**
     * The opened activity gets the extra "notification" = 1; cls is MainActivity or
     * OfficerActivity in the calls above.
     */
    public void showNotification(Context context, Class<?> cls, String message) {
        Intent intent = new Intent(context, cls).putExtra("notification", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities declared in the manifest for cls, so Back from
        // the opened screen goes to its parent rather than leaving the app.
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        // The fixed request code 100 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent whose extras are replaced by the latest call.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle("Multimedia Classroom")
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 500, 1000)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name a channel, and the channel's importance, lights
        // and vibration then apply instead of the builder's priority, lights and sound. Creating a
        // channel whose id already exists does not change its lights or vibration, so edits here
        // only reach fresh installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "10001";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(generateNotificationId(), notificationBuilder.build());
    }

    /**
     * Uses the default locale and time zone, so the value changes at local midnight, and a stored
     * "date" written in a different format never matches and re-triggers the request.
     */
    public String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd ");
        return sdf.format(date);
    }

}
