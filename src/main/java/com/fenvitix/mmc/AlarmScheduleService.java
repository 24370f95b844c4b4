/*
 * Schedules one wake-up broadcast to AlarmReceiver at 09:30 on the next due day, and recomputes
 * that time on every start of the service. nextAlarmDay picks today's day of month if 09:30 has
 * not yet passed, otherwise tomorrow's. onStartCommand turns that day into a full calendar time
 * and hands it to AlarmManager. cancelAlarm rebuilds the same broadcast PendingIntent, with
 * request code 10, so AlarmManager matches and removes the alarm scheduled here.
 */
package com.fenvitix.mmc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmScheduleService extends Service {
    public AlarmScheduleService() {
        Log.d("Receiverr", "Service constructor");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("Receiverr", "SERVICE Started");

        Context context = this.getApplicationContext();
        Calendar cal = Calendar.getInstance();

        int alarmDay = nextAlarmDay();
        // the next day may fall into the following month
        if (alarmDay > 0 && alarmDay < cal.get(Calendar.DAY_OF_MONTH)) {
            // Example: at 10:00 on the 31st, nextAlarmDay gives 1, which is below 31, so the month
            // is advanced first and setting day 1 lands on the 1st of next month; a result of 0
            // fails the guard and skips this step.
            cal.add(Calendar.MONTH, 1);
        }
        cal.set(Calendar.DAY_OF_MONTH, alarmDay);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 0);
        String dateFormat = "yyyy/MMMM/dd HH:mm:ss";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(dateFormat);
        Log.d("Receiverr", "Service onStartCommand  @: " + sdf.format(cal.getTime()));


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // Request code 10 and the AlarmReceiver intent must stay identical to those in
        // cancelAlarm, since PendingIntent matching compares both.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10, alarmIntent, 0);

        // From Marshmallow, setExactAndAllowWhileIdle lets the alarm fire during Doze; from
        // KitKat, setExact is used because plain set may be delayed to batch alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("Receiverr", "Build.VERSION_CODES.M " + cal.getTimeInMillis());
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }

        // If killed, the service is restarted with a null intent, which is not read here.
        return START_STICKY;
    }

    /**
     * Returns tomorrow's day of month when the current time of day is strictly after 09:30:00,
     * otherwise today's, so at exactly 09:30:00 today is kept. Both times are parsed with the same
     * HH:mm:ss pattern, so they share one date and compare by time of day only. Returns 0 if
     * parsing fails.
     */
    private int nextAlarmDay() {
        int nextAlarmDay = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String currentTime = formatter.format(new Date());

        String inputString1 = "9:30:00";
        Date time1 = null;


        try {
            time1 = formatter.parse(inputString1);
            Date time2 = formatter.parse(currentTime);

            if (time1.before(time2)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date date = dateFormat.parse(dateFormat.format(new Date()));
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Adding one DATE rolls over month ends, so on the 31st this yields 1.
                c.add(Calendar.DATE, 1);

                nextAlarmDay = c.get(Calendar.DAY_OF_MONTH);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date date = dateFormat.parse(dateFormat.format(new Date()));
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                nextAlarmDay = c.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return nextAlarmDay;
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10, alarmIntent, 0);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Service", "tickReceiver unregistered upon onDestroy");
    }

    @Override public IBinder onBind(Intent intent) {
        Log.d("Service", "Service called");
        return null;
    }
}
