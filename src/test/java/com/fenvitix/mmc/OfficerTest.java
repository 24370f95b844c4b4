/*
 * Exercises OfficerActivity after a real sign-in as officer1: the dashboard header, the EIIN
 * lookup, both inspection forms with their preview and confirmation dialogs, the once-per-day
 * filing checks, and logout. InstituteUserTest helpers supply the shown fragment, drawer
 * navigation, location setup, a fed location and a photo. TestSupport handles sign-in, waiting and
 * reading the snackbar. A school must be looked up before either form is usable, because the
 * lookup stores the EIIN, MMC count and level in AppStorage. The class-inspection helper checks
 * that stored EIIN to choose its route.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfficerTest {
    /**
     * AppStorage and the InstituteUserTest setup helpers read and write through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.restartServer();
    }

    /**
     * With setupReady, allowSetup runs before the activity starts, so drawer entries that need
     * location setup open their form at once. Without it, the first such entry requests a
     * permission instead, as the first test shows.
     */
    private OfficerActivity signedInOfficer(boolean setupReady) {
        if (setupReady) InstituteUserTest.allowSetup(app);
        return Robolectric.buildActivity(OfficerActivity.class, TestSupport.signIn("officer1", "pass1234")).setup().get();
    }

    /**
     * Returns the root view of whichever fragment is shown now. It is looked up on every call
     * because navigation replaces the fragment.
     */
    private static View view(OfficerActivity officer) {
        return InstituteUserTest.shown(officer).getView();
    }

    /**
     * Types the EIIN and presses next in the shown lookup fragment. It does not wait, so callers
     * await the outcome themselves.
     */
    private static void lookUp(OfficerActivity officer, String eiin) {
        ((EditText) view(officer).findViewById(R.id.et_eiin)).setText(eiin);
        view(officer).findViewById(R.id.btn_eiin_next).performClick();
    }

    @Test
    public void officerScreenGreetsAndNeedsLocationSetupForItsEntries() {
        OfficerActivity officer = signedInOfficer(false);
        View header = ((NavigationView) officer.findViewById(R.id.officer_nav_view)).getHeaderView(0);
        assertEquals(new AppStorage().getName(app), ((TextView) header.findViewById(R.id.institute_name)).getText().toString());
        // The header and dashboard title are only checked by prefix, since the rest depends on the
        // signed-in officer.
        assertTrue(((TextView) header.findViewById(R.id.institute_location)).getText().toString().startsWith("\u0989\u09aa\u099c\u09c7\u09b2\u09be"));
        assertTrue(((TextView) view(officer).findViewById(R.id.tv_officer_dashboard_title)).getText().toString()
                .startsWith("\u09b8\u09cd\u09ac\u09be\u0997\u09a4\u09ae! \n"));

        shadowOf(officer).getLastRequestedPermission();
        InstituteUserTest.choose(officer, R.id.nav_school_inspection, R.id.officer_nav_view);
        // Without location setup, the school-inspection entry keeps the home fragment and requests
        // a permission.
        assertTrue(InstituteUserTest.shown(officer) instanceof OfficerHomeFragment);
        assertNotNull(shadowOf(officer).getLastRequestedPermission());

        InstituteUserTest.allowSetup(app);
        // Once setup is allowed, the class-inspection entry opens the lookup with target "class",
        // which tells it which form to open afterwards.
        InstituteUserTest.choose(officer, R.id.nav_class_inspection, R.id.officer_nav_view);
        EiinFragment eiin = (EiinFragment) InstituteUserTest.shown(officer);
        assertEquals("class", eiin.getArguments().getString("target"));
    }

    @Test
    public void eiinLookupStoresTheSchoolAndOpensTheInspection() {
        OfficerActivity officer = signedInOfficer(true);
        view(officer).findViewById(R.id.btn_officer_new_report).performClick();
        // An empty EIIN is refused locally with the enter-data hint, so the snackbar is checked
        // without waiting.
        lookUp(officer, "");
        assertEquals(AppUtils.getEnterDataHintMessage(), TestSupport.snackbarText(officer));
        // An unknown EIIN is refused only after the server answers, and no EIIN is stored.
        lookUp(officer, "999999");
        TestSupport.await(() -> AppUtils.NOT_FOUND_MESSAGE.equals(TestSupport.snackbarText(officer)));
        assertNull(new AppStorage().getEiin(app));
        // a school with no name yet is not found; one with no MMC count asks to try again
        lookUp(officer, "140000");
        // The snackbar still holds the previous not-found text. Waiting on it would pass at once,
        // so the test waits for the progress dialog to close instead.
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AppUtils.NOT_FOUND_MESSAGE, TestSupport.snackbarText(officer));
        lookUp(officer, "140001");
        TestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The retry message may replace the snackbar after the dialog closes, so the test waits
        // for it explicitly.
        TestSupport.await(() -> AppUtils.getServerErrorRetryMessage().equals(TestSupport.snackbarText(officer)));
        assertNull(new AppStorage().getEiin(app));

        // A known school opens the school inspection and stores its EIIN, an MMC count of 4 and an
        // isSecondary flag of 1.
        lookUp(officer, "108245");
        TestSupport.await(() -> InstituteUserTest.shown(officer) instanceof SchoolInspectionFragment);
        AppStorage storage = new AppStorage();
        assertEquals("108245", storage.getEiin(app));
        assertEquals(4, storage.getTotalMmc(app));
        assertEquals(1, storage.getIsSecondary(app));

        // "select school" opens the lookup without a referer: a known EIIN goes back to the inspection
        view(officer).findViewById(R.id.btn_select_school).performClick();
        lookUp(officer, "108300");
        TestSupport.await(() -> InstituteUserTest.shown(officer) instanceof SchoolInspectionFragment);
        // Looking up the second school replaces the stored count with 2.
        assertEquals(2, storage.getTotalMmc(app));
    }

    /**
     * Opens a new report for school 108245. It waits until the inspection fragment is shown and
     * its problem list has children, because the list is filled after the fragment appears.
     */
    private View schoolInspection(OfficerActivity officer) {
        view(officer).findViewById(R.id.btn_officer_new_report).performClick();
        lookUp(officer, "108245");
        TestSupport.await(() -> InstituteUserTest.shown(officer) instanceof SchoolInspectionFragment
                && ((ViewGroup) view(officer).findViewById(R.id.problem_layout)).getChildCount() > 0);
        return view(officer);
    }

    @Test
    public void schoolInspectionChecksActiveMmcAndFilesOncePerDay() {
        OfficerActivity officer = signedInOfficer(true);
        View form = schoolInspection(officer);
        // Only the first five characters of the school name are compared.
        assertEquals("\u0986\u09a6\u09b0\u09cd\u09b6", ((TextView) form.findViewById(R.id.tv_school)).getText().toString().substring(0, 5));
        assertTrue(((TextView) form.findViewById(R.id.tv_total_mmc)).getText().toString().contains("\u09ea"));
        ViewGroup problems = form.findViewById(R.id.problem_layout);
        assertEquals(6, problems.getChildCount()); // heading, four problems, "other"

        EditText active = form.findViewById(R.id.active_mmc);
        ((EditText) form.findViewById(R.id.active_inspector_name)).setText("Rahim");
        // The location is fed before submitting so the preview can show it.
        InstituteUserTest.feedLocation(app);
        // Five active MMCs exceed the school's four, so submitting shows the invalid-data message
        // and opens no preview.
        active.setText("5");
        form.findViewById(R.id.btn_submit_school_inspection).performClick();
        assertEquals(AppUtils.getInvalidDataMessage(), TestSupport.snackbarText(officer));
        // Typing alone switches the form, with no submit needed. A count equal to the total shows
        // the remark field and hides the problems, while a lower count shows the problems again.
        active.setText("4");
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_remark).getVisibility());
        assertEquals(View.GONE, problems.getVisibility());
        active.setText("2");
        assertEquals(View.VISIBLE, problems.getVisibility());
        ((CheckBox) problems.getChildAt(1)).setChecked(true);

        form.findViewById(R.id.btn_submit_school_inspection).performClick();
        // The preview repeats the active count, the fed coordinates and the checked problem.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) preview.findViewById(R.id.active_mmc_tv)).getText().toString().endsWith("\u09e8"));
        assertTrue(((TextView) preview.findViewById(R.id.location_tv)).getText().toString().contains("23.8103, 90.4125"));
        assertTrue(((TextView) preview.findViewById(R.id.problem_tv)).getText().toString().contains("\u09aa\u09cd\u09b0\u099c\u09c7\u0995\u09cd\u099f\u09b0"));
        preview.findViewById(R.id.dialogButtonSubmit).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_confirmation_yes) != null);
        // Answering yes on the confirmation moves on to the class inspection.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_confirmation_yes).performClick();
        assertTrue(InstituteUserTest.shown(officer) instanceof ClassInspectionFragment);

        // the same school again today: the already-filed dialog
        InstituteUserTest.choose(officer, R.id.nav_school_inspection, R.id.officer_nav_view);
        TestSupport.await(() -> InstituteUserTest.shown(officer) instanceof SchoolInspectionFragment
                && ((ViewGroup) view(officer).findViewById(R.id.problem_layout)).getChildCount() > 0);
        View again = view(officer);
        ((EditText) again.findViewById(R.id.active_mmc)).setText("4");
        again.findViewById(R.id.btn_submit_school_inspection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonSubmit).performClick();
        // This time the server reports the school as already filed today, which shows as an
        // AlertDialog.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    private View classInspection(OfficerActivity officer) {
        // Without a stored EIIN the route goes through a new class report and a lookup. With one,
        // the drawer entry opens the form directly.
        if (new AppStorage().getEiin(app) == null) {
            view(officer).findViewById(R.id.btn_officer_new_class_report).performClick();
            lookUp(officer, "108245");
        } else {
            InstituteUserTest.choose(officer, R.id.nav_class_inspection, R.id.officer_nav_view);
        }
        TestSupport.await(() -> InstituteUserTest.shown(officer) instanceof ClassInspectionFragment);
        View form = view(officer);
        Spinner classes = form.findViewById(R.id.classSpinner);
        assertEquals(4, classes.getAdapter().getCount()); // the prompt and the three classes of level 6
        classes.setSelection(1);
        // Idling lets the class selection fill the subject spinner before a subject is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.subjectSpinner)).setSelection(1);
        // the selection is reported twice here, so two question requests go out: both answers come in
        TestSupport.settle();
        return form;
    }

    @Test
    public void classInspectionRatesEveryQuestionAndFilesOncePerClassAndSubject() throws Exception {
        OfficerActivity officer = signedInOfficer(true);
        View form = classInspection(officer);
        ViewGroup ratings = form.findViewById(R.id.rating_layout);
        // The rating layout becomes visible only after the questions arrive.
        TestSupport.await(() -> ratings.getVisibility() == View.VISIBLE);
        List<RatingBar> bars = new ArrayList<>();
        // Only RatingBar children are collected, skipping the other views in the layout.
        for (int i = 0; i < ratings.getChildCount(); i++) {
            if (ratings.getChildAt(i) instanceof RatingBar) bars.add((RatingBar) ratings.getChildAt(i));
        }
        assertEquals(3, bars.size());

        InstituteUserTest.feedLocation(app);
        // Submitting with nothing filled marks the student number, content type and camera button
        // with error backgrounds. Each is identified by the resource id its drawable was created
        // from.
        form.findViewById(R.id.btnRatingReportSummary).performClick();
        assertEquals(R.drawable.rounded_shape_error, shadowOf(form.findViewById(R.id.studentNumEditText).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_spinner_error, shadowOf(form.findViewById(R.id.contentTypeSpinner).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rounded_button_primary_error, shadowOf(form.findViewById(R.id.cameraButton).getBackground()).getCreatedFromResId());

        // Ratings of 5, 3 and 4 across the three bars give an average of 4.
        bars.get(0).setRating(5);
        bars.get(1).setRating(3);
        bars.get(2).setRating(4);
        ((Spinner) form.findViewById(R.id.contentTypeSpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.studentNumEditText)).setText("40");
        ((EditText) form.findViewById(R.id.inspector_nameET)).setText("Rahim");
        // The camera click starts a capture, and takePhoto delivers its result.
        form.findViewById(R.id.cameraButton).performClick();
        InstituteUserTest.takePhoto(officer);

        form.findViewById(R.id.btnRatingReportSummary).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) preview.findViewById(R.id.tv_average_rating)).getText().toString().endsWith("\u09ea.\u09e6"));
        preview.findViewById(R.id.dialogButtonSubmit).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.submit_confirmation_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_confirmation_no).performClick();
        // "no" leaves the home screen alone in content_frame, so the drawer opens a new form
        assertTrue(InstituteUserTest.shown(officer) instanceof OfficerHomeFragment);
        // Only one fragment is left in the manager after the "no" answer.
        assertEquals(1, officer.getSupportFragmentManager().getFragments().size());

        // the same class and subject again today, from the drawer
        classInspection(officer);
        // The same class and subject on the same day bring up the already-filed AlertDialog. Its
        // positive button dismisses it.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog filed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(filed.isShowing());
        TestSupport.click(filed.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void leavingWhileAClassInspectionIsSentTakesTheDialogAwayOnReturn() throws Exception {
        // Setup is allowed before the controller is built, so the activity can later be paused and
        // resumed through that controller.
        InstituteUserTest.allowSetup(app);
        ActivityController<OfficerActivity> controller = Robolectric.buildActivity(OfficerActivity.class, TestSupport.signIn("officer1", "pass1234")).setup();
        OfficerActivity officer = controller.get();
        View form = classInspection(officer);
        ViewGroup ratings = form.findViewById(R.id.rating_layout);
        TestSupport.await(() -> ratings.getVisibility() == View.VISIBLE);
        for (int i = 0; i < ratings.getChildCount(); i++) {
            if (ratings.getChildAt(i) instanceof RatingBar) ((RatingBar) ratings.getChildAt(i)).setRating(4);
        }
        ((Spinner) form.findViewById(R.id.contentTypeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.studentNumEditText)).setText("40");
        InstituteUserTest.feedLocation(app);
        form.findViewById(R.id.cameraButton).performClick();
        InstituteUserTest.takePhoto(officer);
        form.findViewById(R.id.btnRatingReportSummary).performClick();
        // The sending dialog is up while the submission is pending. A pause and resume alone must
        // take it away.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonSubmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutFromMenuOrDrawerClearsTheUser() {
        OfficerActivity officer = signedInOfficer(true);
        // Logout from the options menu clears the username and finishes the activity.
        shadowOf(officer).clickMenuItem(R.id.action_logout);
        assertNull(new AppStorage().getUsername(app));
        assertTrue(officer.isFinishing());

        // A fresh sign-in is needed because the first activity is finishing. The drawer logout
        // also clears the username and starts LoginActivity.
        OfficerActivity second = signedInOfficer(true);
        InstituteUserTest.choose(second, R.id.nav_logout, R.id.officer_nav_view);
        assertNull(new AppStorage().getUsername(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
