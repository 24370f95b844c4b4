/*
 * Robolectric tests for the daily message flow: signed-in screens and the alarm receiver fetch the
 * day's message from the test server, post a notification, append the message to a per-user JSON
 * list in the notification preferences and record the shown date under isNotification. The
 * scheduling service sets an alarm for the next 9:30, and the receiver reschedules through it.
 * Each test starts from a restarted server, and most first file a class report so the message has
 * something to count.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyMessageTest {
    /**
     * The same Application the activities run in, so preferences and system services read here see
     * what the app wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Restarting the server before each test keeps reports filed by one test from changing
        // another's counts.
        TestSupport.restartServer();
    }

    /**
     * Files one class report for institute 501 as user 101, so the next daily message fetched for
     * that user counts it.
     */
    private void fileClassReportForSchool1() throws Exception {
        TestSupport.post("school_report", "user_id", "101", "institute_id", "501", "class_name", "6", "subject_name", "Bangla",
                "teacher_name", "Karim", "student_num", "30");
    }

    /**
     * Reads one user's stored list the way the app saves it, as a Gson JSON array under the user
     * id key; a missing key reads as an empty list.
     */
    private List<NotificationItem> storedMessages(String userId) {
        String json = app.getSharedPreferences("notification", 0).getString(userId, "[]");
        return new Gson().fromJson(json, new TypeToken<List<NotificationItem>>() {
        }.getType());
    }

    /**
     * A notification's pending intent can carry several intents; the last one is the screen a tap
     * brings to the front.
     */
    private static Intent opened(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void signedInScreensFetchTheDailyMessageOnceADay() throws Exception {
        Intent mainIntent = TestSupport.signIn("school1", "pass1234");
        fileClassReportForSchool1();
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        // The fetch runs asynchronously, so the test waits for the notification instead of
        // checking right after setup.
        TestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(), opened(posted).getComponent().getClassName());
        // The extra notification set to 1 is what makes the main screen open on the notification
        // list, which the list test below relies on.
        assertEquals(1, opened(posted).getIntExtra("notification", 0));
        List<NotificationItem> stored = storedMessages("101");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getMessage().contains("1\u099f\u09bf"));

        // A second start on the same day must not fetch again: the stored list stays at one entry
        // and the alarm scheduling service is started.
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        TestSupport.settle();
        assertEquals(1, storedMessages("101").size());
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("AlarmScheduleService"));
    }

    @Test
    public void anEmptyMessageStoresAndPostsNothing() {
        // The server's message for this account is empty, so nothing is posted, nothing is stored
        // and the shown date stays unset.
        Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("school2", "pass1234")).setup();
        TestSupport.settle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(storedMessages("102").isEmpty());
        assertEquals("", app.getSharedPreferences("isNotification", 0).getString("date", ""));
    }

    @Test
    public void officersGetTheirInspectionsOfTheDay() throws Exception {
        Intent officerIntent = TestSupport.signIn("officer1", "pass1234");
        // The officer's report goes to a different endpoint for user 201, and the notification
        // must open the officer screen rather than the main one.
        TestSupport.post("school_inspection_report", "user_id", "201", "eiin", "108245", "active_mmc", "4");
        Robolectric.buildActivity(OfficerActivity.class, officerIntent).setup();
        TestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(OfficerActivity.class.getName(), opened(shadowOf(notifications).getAllNotifications().get(0)).getComponent().getClassName());
        assertEquals(1, storedMessages("201").size());
    }

    @Test
    public void notificationListShowsTheLatestMessageAboveTheStoredOnesNewestFirst() throws Exception {
        Intent mainIntent = TestSupport.signIn("school1", "pass1234");
        fileClassReportForSchool1();
        // Three older messages are stored before the screen starts so the list can be checked
        // against them.
        app.getSharedPreferences("notification", 0).edit().putString("101", new Gson().toJson(Arrays.asList(
                new NotificationItem("2026-12-01", "first"), new NotificationItem("2026-12-02", "second"),
                new NotificationItem("2026-12-03", "third")))).apply();
        // Today's date is recorded as already shown, using the activity's own date string so the
        // stored and compared values match.
        app.getSharedPreferences("isNotification", 0).edit().putString("date", new MainActivity().getCurrentDate()).apply();

        // The notification extra of 1 makes the main screen open straight on the notification
        // list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent.putExtra("notification", 1)).setup().get();
        NotificationFragment fragment = (NotificationFragment) InstituteUserTest.shown(main);
        TextView latest = fragment.getView().findViewById(R.id.notificationDataTV);
        TestSupport.await(() -> latest.getText().toString().contains("1\u099f\u09bf"));

        RecyclerView list = fragment.getView().findViewById(R.id.recycleView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // With three stored, the list holds two rows whose first is the second-newest, so the
        // newest stored entry is left out and the rest run newest first.
        assertEquals(2, adapter.getItemCount());
        // Creating and binding row 0 by hand reads the first row without depending on the
        // RecyclerView's layout pass.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("second", ((TextView) row.itemView.findViewById(R.id.msgTV)).getText().toString());
    }

    @Test
    public void serviceSchedulesTheReceiverForTheNextHalfPastNine() {
        Robolectric.buildService(AlarmScheduleService.class).create().startCommand(0, 1);
        // Expected trigger is today at 9:30, or the next day's if the clock is already past it,
        // with seconds dropped; at 10:15 the alarm is due at 9:30 tomorrow.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        LocalDateTime next = now.toLocalDate().atTime(9, 30);
        if (now.toLocalTime().isAfter(LocalTime.of(9, 30))) next = next.plusDays(1);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // A one-second tolerance covers the time between the service scheduling and the test
        // computing its expected value.
        assertEquals(next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs(), 1000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmFetchesTheMessageWhenTodaysWasNotShownAndSchedulesTheNext() throws Exception {
        TestSupport.signIn("school1", "pass1234");
        fileClassReportForSchool1();
        // Calling onReceive directly, without sending a broadcast, lets the test watch the wake
        // lock around the fetch.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        // The receiver holds a wake lock while its fetch runs and releases it once the message has
        // been handled.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TestSupport.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(MainActivity.class.getName(), opened(shadowOf(notifications).getAllNotifications().get(0)).getComponent().getClassName());
        // The recorded shown date is the receiver's own today string, which the second call below
        // compares against.
        assertEquals(new AlarmReceiver().getTodayDate(), app.getSharedPreferences("isNotification", 0).getString("date", ""));
        assertEquals(1, storedMessages("101").size());
        TestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("AlarmScheduleService"));

        // today's message was shown: the next alarm of the day fetches nothing
        notifications.cancelAll();
        // Same day, same receiver: the recorded date matches, so no fetch, notification or new
        // stored entry follows.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        TestSupport.settle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, storedMessages("101").size());
    }

    @Test
    public void unreadableStoredMessagesOpenLogin() throws Exception {
        TestSupport.signIn("school1", "pass1234");
        fileClassReportForSchool1();
        // A stored value that isn't a JSON list can't be parsed, and the receiver answers by
        // starting the login screen.
        app.getSharedPreferences("notification", 0).edit().putString("101", "not a list").apply();
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
