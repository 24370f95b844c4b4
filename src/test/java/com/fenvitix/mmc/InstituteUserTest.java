/*
 * Robolectric tests for the institute user's main screen against a restarted test server: the
 * drawer and its fragments, the home count, the report form with location, camera and preview, the
 * confirmation screen, previous reports and logout. Static helpers grant the setup permissions,
 * read the fragment in content_frame after the main looper idles, pick drawer entries, feed a GPS
 * fix and answer the camera intent; DailyMessageTest reuses shown. fileClassReport drives the
 * whole form to the confirmation screen and returns the submitted report so tests can check its
 * photo and location.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.model.ClassObservation;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstituteUserTest {
    /**
     * Start of the institute name that the drawer header and the home title must begin with.
     */
    private static final String INSTITUTE = "\u0986\u09a6\u09b0\u09cd\u09b6 \u0989\u099a\u09cd\u099a";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.restartServer();
    }

    /**
     * Grants location and storage permissions and turns on both location providers; without these
     * the new-report button only asks for a permission, as the setup test checks.
     */
    static void allowSetup(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Fragment shown(androidx.fragment.app.FragmentActivity activity) {
        // Idling first runs pending fragment transactions and posted work, so the fragment
        // returned is the one now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Selects a drawer entry by id as a tap would, then idles so the resulting transaction runs.
     */
    static void choose(Activity activity, int menuItem, int navView) {
        NavigationView navigation = activity.findViewById(navView);
        navigation.getMenu().performIdentifierAction(menuItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds the platform a GPS fix at Dhaka, as a phone's receiver would. */
    static void feedLocation(Application app) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.8103);
        fix.setLongitude(90.4125);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to registered listeners; the idle delivers it before the
        // test goes on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera intent the activity started with a landscape photo. */
    static void takePhoto(Activity activity) throws Exception {
        // Only the latest intent started for a result is read, so the camera must be the last
        // screen the activity started.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 800 by 600 photo, wider than tall; it is written as JPEG to the file behind
        // EXTRA_OUTPUT when the screen asked for one, otherwise returned in the data extra.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        Intent result = new Intent();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            result.putExtra("data", photo);
        }
        // Delivers RESULT_OK with the built intent to the activity's result handler, then idles so
        // it runs.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants setup first, then builds the main screen from a school1 sign-in intent.
     */
    private MainActivity signedInMain() {
        allowSetup(app);
        return Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("school1", "pass1234")).setup().get();
    }

    @Test
    public void mainScreenHostsHomeAndOpensEachDrawerEntryOnce() {
        MainActivity main = signedInMain();
        assertNotNull(main.getSupportActionBar());
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertTrue(((TextView) navigation.getHeaderView(0).findViewById(R.id.institute_name)).getText().toString().startsWith(INSTITUTE));
        assertTrue(shown(main) instanceof HomeFragment);

        choose(main, R.id.nav_report_form, R.id.nav_view);
        assertTrue(shown(main) instanceof ReportFormFragment);
        // Choosing the same entry twice must not push a second back-stack entry, so the depth is
        // compared before and after.
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();
        choose(main, R.id.nav_report_form, R.id.nav_view);
        assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());
        choose(main, R.id.nav_report, R.id.nav_view);
        assertTrue(shown(main) instanceof ReportFragment);
        choose(main, R.id.nav_notification, R.id.nav_view);
        assertTrue(shown(main) instanceof NotificationFragment);
        choose(main, R.id.nav_home, R.id.nav_view);
        assertTrue(shown(main) instanceof HomeFragment);

        // back with the drawer open closes the drawer and goes nowhere
        int stack = main.getSupportFragmentManager().getBackStackEntryCount();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stack, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void withoutStoredUserTheSessionExpires() {
        // With no sign-in intent and no stored user, the screen shows a toast and sends the user
        // to login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTodaysCountInBengaliAndReloadsOnTap() throws Exception {
        MainActivity main = signedInMain();
        HomeFragment home = (HomeFragment) shown(main);
        TextView count = home.getView().findViewById(R.id.tv_number_of_classes_today);
        // The test waits for the count view to become visible before reading its text.
        TestSupport.await(() -> count.getVisibility() == View.VISIBLE);
        // The first expected text is the fresh server's count; after one filed report the expected
        // text changes to the next value.
        assertEquals(" \u09e6 \u099f\u09bf", count.getText().toString());
        assertTrue(((TextView) home.getView().findViewById(R.id.tv_dashboard_title)).getText().toString().startsWith(INSTITUTE));

        // Filing a report through the form and reopening home must show the count raised by one.
        fileClassReport(main, "\u0995\u09b0\u09bf\u09ae \u09b8\u09cd\u09af\u09be\u09b0");
        choose(main, R.id.nav_home, R.id.nav_view);
        HomeFragment again = (HomeFragment) shown(main);
        TextView newCount = again.getView().findViewById(R.id.tv_number_of_classes_today);
        TestSupport.await(() -> newCount.getText().toString().equals(" \u09e7 \u099f\u09bf"));

        // With the network gone, tapping the class view shows the no-internet snackbar instead of
        // reloading.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        again.getView().findViewById(R.id.class_view).performClick();
        assertEquals(com.fenvitix.mmc.device.AppUtils.getNoInternetMessage(), TestSupport.snackbarText(main));
    }

    @Test
    public void newReportNeedsSetupAndAllReportsOpensTheReports() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("school1", "pass1234")).setup().get();
        HomeFragment home = (HomeFragment) shown(main);
        // Without setup permissions the button stays on home and requests a permission instead.
        home.getView().findViewById(R.id.btn_new_report).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        assertNotNull(shadowOf(main).getLastRequestedPermission());

        allowSetup(app);
        home.getView().findViewById(R.id.btn_new_report).performClick();
        assertTrue(shown(main) instanceof ReportFormFragment);
        // Back returns to home, whose all-reports button opens the reports list.
        main.onBackPressed();
        ((HomeFragment) shown(main)).getView().findViewById(R.id.btn_all_reports).performClick();
        assertTrue(shown(main) instanceof ReportFragment);
    }

    @Test
    public void leavingWhileThePreviousReportsLoadStillShowsThemOnReturn() throws Exception {
        allowSetup(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("school1", "pass1234")).setup();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_report, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        // The real sleep lets the background request reach the server and answer while the screen
        // is still in front; pausing and resuming afterwards must not lose that answer.
        Thread.sleep(300); // the screen's thread hands its request to the queue, and the answer comes back
        controller.pause().resume();
        // The loading dialog closing marks that the reports arrived and were shown.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.todays_class).getVisibility());
    }

    /** Fills the report form from the local store's lists, takes a GPS-tagged photo and submits it. */
    private ClassObservation fileClassReport(MainActivity main, String teacher) throws Exception {
        choose(main, R.id.nav_report_form, R.id.nav_view);
        View form = shown(main).getView();
        Spinner classes = form.findViewById(R.id.classSpinner);
        assertEquals(4, classes.getAdapter().getCount()); // the placeholder and the three classes of level 6
        // Index 1 is the first real class after the placeholder; choosing it fills the subject
        // spinner.
        classes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner subjects = form.findViewById(R.id.subjectSpinner);
        // Three subject entries for that class; index 2 is picked.
        assertEquals(3, subjects.getAdapter().getCount());
        subjects.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.studentNumEditText)).setText("35");
        ((EditText) form.findViewById(R.id.teachers_name)).setText(teacher);
        // The location fix is fed before the photo is taken so the photo can carry it.
        feedLocation(app);
        form.findViewById(R.id.cameraButton).performClick();
        takePhoto(main);
        assertEquals(View.VISIBLE, form.findViewById(R.id.report_photo).getVisibility());
        // Next moves to the preview only when every field and the photo are set; the
        // missing-fields test covers the other case.
        form.findViewById(R.id.nextButton).performClick();

        ReportPreviewFragment preview = (ReportPreviewFragment) shown(main);
        // The preview receives the report as a parcelable argument named report, which this helper
        // returns.
        ClassObservation report = preview.getArguments().getParcelable("report");
        // The preview's student line is built from the 35 typed above.
        assertEquals("\u0989\u09aa\u09b8\u09cd\u09a5\u09bf\u09a4 \u09b6\u09bf\u0995\u09cd\u09b7\u09be\u09b0\u09cd\u09a5\u09c0\u09b0 \u09b8\u0982\u0996\u09cd\u09af\u09be: \u09e9\u09eb",
                ((TextView) preview.getView().findViewById(R.id.studentNumTv)).getText().toString());
        preview.getView().findViewById(R.id.submitButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submit asks for confirmation first; the positive button sends the report, and the helper
        // waits for the confirmation screen.
        TestSupport.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.await(() -> shown(main) instanceof ConfirmationFragment);
        return report;
    }

    @Test
    public void classReportIsTaggedPreviewedAndFiled() throws Exception {
        MainActivity main = signedInMain();
        ClassObservation report = fileClassReport(main, "\u0995\u09b0\u09bf\u09ae \u09b8\u09cd\u09af\u09be\u09b0");

        // The report carries its photo as Base64; writing the decoded bytes to a file lets
        // ExifInterface read the tags.
        File photo = new File(app.getCacheDir(), "sent.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(Base64.decode(report.getImageString(), Base64.DEFAULT));
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // The GPS tags come from the fed fix: north and east refs for its positive latitude and
        // longitude.
        assertEquals("N", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        // The 800-pixel-wide photo is scaled to a width of 350 before it is encoded.
        assertEquals(350, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(23.8103, report.getLatitude(), 1e-6);

        ConfirmationFragment confirmation = (ConfirmationFragment) shown(main);
        assertTrue(((TextView) confirmation.getView().findViewById(R.id.confirmationMessage)).getText().toString().contains("1\u099f\u09bf"));
        // The reply gives no newer version, so the update button stays hidden.
        assertEquals(View.GONE, confirmation.getView().findViewById(R.id.update_button_container).getVisibility());
        // The local store's teacher total is one after a single filed report.
        assertEquals(1, new AppStorage().getTotalTeachers(app));

        confirmation.getView().findViewById(R.id.allReportButton).performClick();
        assertTrue(shown(main) instanceof ReportFragment);
    }

    @Test
    public void missingFieldsAreMarkedAndAMissingPhotoExplained() {
        MainActivity main = signedInMain();
        choose(main, R.id.nav_report_form, R.id.nav_view);
        View form = shown(main).getView();
        form.findViewById(R.id.nextButton).performClick();
        assertTrue(shown(main) instanceof ReportFormFragment);
        assertEquals(R.drawable.rounded_shape_error, shadowOf(form.findViewById(R.id.studentNumEditText).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_spinner_error, shadowOf(form.findViewById(R.id.classSpinner).getBackground()).getCreatedFromResId());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_faq));
    }

    @Test
    public void confirmationButtonsGoHomeAndToANewReport() {
        MainActivity main = signedInMain();
        Bundle arguments = new Bundle();
        arguments.putString("message", "ok");
        // A latest_version in the arguments makes the update button visible.
        arguments.putInt("latest_version", 32);
        ConfirmationFragment confirmation = new ConfirmationFragment();
        confirmation.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, confirmation).commit();
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.update_button_container).getVisibility());
        shown(main).getView().findViewById(R.id.newReportButton).performClick();
        assertTrue(shown(main) instanceof ReportFormFragment);

        // A confirmation with no arguments is enough to test the home button.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ConfirmationFragment()).commit();
        shown(main).getView().findViewById(R.id.homeButton).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void previousReportsShowTheWeekFromTheServer() throws Exception {
        MainActivity main = signedInMain();
        fileClassReport(main, "\u09b0\u09b9\u09bf\u09ae");
        choose(main, R.id.nav_report, R.id.nav_view);
        View reports = shown(main).getView();
        TextView today = reports.findViewById(R.id.todays_class);
        // One report filed today, so both today's and the month's totals end in the same expected
        // digit and the week list has one row.
        TestSupport.await(() -> today.getText().toString().endsWith("\u09e7"));
        assertTrue(((TextView) reports.findViewById(R.id.months_class)).getText().toString().endsWith("\u09e7"));
        assertEquals(1, ((android.view.ViewGroup) reports.findViewById(R.id.report_linear_layout)).getChildCount());
    }

    @Test
    public void logoutFromMenuOrDrawerClearsTheUser() {
        MainActivity main = signedInMain();
        // The toolbar menu's logout clears the stored username, opens login and finishes the
        // screen; the drawer entry below must do the same.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertNull(new AppStorage().getUsername(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity second = signedInMain();
        choose(second, R.id.nav_logout, R.id.nav_view);
        assertNull(new AppStorage().getUsername(app));
        assertTrue(second.isFinishing());
    }
}
