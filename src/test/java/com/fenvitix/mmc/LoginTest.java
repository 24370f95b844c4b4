/*
 * Drives the sign-in path under Robolectric against the local API server that TestSupport restarts
 * before each test. Auto-login tests save credentials through AppStorage, start SplashActivity and
 * read which activity it opened next. Manual sign-in tests fill LoginActivity's fields and click
 * its buttons. Results are read from the started Intent, the snackbar text, the latest dialog,
 * AppStorage, Realm and values read back from the Firebase database.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.fenvitix.mmc.device.AppStorage;
import com.fenvitix.mmc.device.AppUtils;
import com.fenvitix.mmc.realm.InstituteUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * AppStorage reads and writes through this application context, so a user saved here is the
     * one the activities under test find.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test begins against a just-restarted server, since one test below stops it and
        // others record logins on it.
        TestSupport.restartServer();
    }

    /**
     * Saves a user as a previous session would (user id 0 and an empty fourth value), then runs
     * SplashActivity through setup and returns the Intent it started. The group number alone picks
     * the screen: 20 leads to MainActivity and 13 to OfficerActivity in the first test.
     */
    private Intent autoLogin(String username, String password, int group) {
        new AppStorage().saveUser(context, username, password, 0, "", group);
        return TestSupport.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /**
     * Attaches a listener and idles the main looper so its callback runs before returning. The
     * one-element array lets the anonymous listener hand the value out. If onCancelled fires or
     * nothing arrives during the idle, the result is null.
     */
    private Object readDatabase(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keeps the raw value, so a number is compared as whatever boxed type the database
                // returns, which is why the version code below is checked against 31.0.
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The database callback is posted to the main looper; without idling it, value[0] would
        // still be null here.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void autoLoginOpensTheGroupsScreenAndRecordsTheLogin() {
        assertEquals(MainActivity.class.getName(), autoLogin("school1", "pass1234", 20).getComponent().getClassName());
        // A successful auto-login writes loginTime and versionCode under users/<username>.
        assertNotNull(readDatabase("users/school1/loginTime"));
        assertEquals(31.0, readDatabase("users/school1/versionCode"));
        assertEquals(OfficerActivity.class.getName(), autoLogin("officer1", "pass1234", 13).getComponent().getClassName());
    }

    @Test
    public void autoLoginWithRefusedCredentialsOpensLogin() {
        // A stored password the server refuses sends the user back to LoginActivity instead of
        // into the app.
        assertEquals(LoginActivity.class.getName(), autoLogin("school1", "wrong", 20).getComponent().getClassName());
    }

    @Test
    public void autoLoginWithoutServerShowsErrorDialog() throws Exception {
        // With the server down, the splash request fails. The error dialog is recognised by its
        // FAQ button rather than by its text.
        TestSupport.stopServer();
        new AppStorage().saveUser(context, "school1", "pass1234", 0, "", 20);
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_faq) != null);
    }

    @Test
    public void emptyFieldsShowTheirMessageAndSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the username message comes first; the password message only
        // appears once a username is typed.
        TestSupport.click(login.signInButton);
        assertEquals(AppUtils.USERNAME_REQUIRED_MESSAGE, TestSupport.snackbarText(login));
        login.etUserName.setText("school1");
        TestSupport.click(login.signInButton);
        assertEquals(AppUtils.PASSWORD_REQUIRED_MESSAGE, TestSupport.snackbarText(login));
        // No dialog was ever shown, so neither click started a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etUserName.setText("school1");
        login.etPassword.setText("wrong");
        TestSupport.click(login.signInButton);
        // The refusal arrives asynchronously, so the test waits for any snackbar before checking
        // its prefix.
        TestSupport.await(() -> TestSupport.snackbarText(login) != null);
        assertTrue(TestSupport.snackbarText(login).startsWith("\u0987\u0989\u099c\u09be\u09b0 \u09a8\u09c7\u09ae \u0985\u09a5\u09ac\u09be"));
        // A refused sign-in leaves no username in storage.
        assertNull(new AppStorage().getUsername(context));
    }

    @Test
    public void leavingWhileSigningInTakesTheDialogAwayOnReturn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.etUserName.setText("school1");
        login.etPassword.setText("pass1234");
        login.signInButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A full leave-and-return cycle while the request is pending. After the looper idles, the
        // dialog must be gone and no next screen may have been started.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensItsScreen() {
        // The username is typed with a capital and a trailing space, yet the login is recorded
        // under users/school1 below.
        Intent next = TestSupport.signIn("School1 ", "pass1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppStorage storage = new AppStorage();
        // The server's reply for school1 supplies user id 101 and group 20, and adds a Realm
        // InstituteUser row with institute id 501.
        assertEquals(101, storage.getUserId(context));
        assertEquals(20, storage.getGroup(context));
        // Realm has to be initialised with the context before getDefaultInstance can be used.
        Realm.init(context);
        assertEquals(501, Realm.getDefaultInstance().where(InstituteUser.class).equalTo("userId", 101).findFirst().getInstituteId());
        assertNotNull(readDatabase("users/school1/loginTime"));
        assertNotNull(readDatabase("users/school1/deviceInformation"));

        // A second sign-in as officer1 in the same test opens OfficerActivity and adds another
        // Realm row, user id 201, carrying its profile name.
        assertEquals(OfficerActivity.class.getName(), TestSupport.signIn("officer1", "pass1234").getComponent().getClassName());
        assertEquals("\u0989\u09aa\u099c\u09c7\u09b2\u09be \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09bf\u0995 \u09b6\u09bf\u0995\u09cd\u09b7\u09be \u0985\u09ab\u09bf\u09b8\u09be\u09b0",
                Realm.getDefaultInstance().where(InstituteUser.class).equalTo("userId", 201).findFirst().getProfile_name());
    }

    @Test
    public void buttonsAndLogosOpenTheirTargetsAndALongPressShowsCredits() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click starts an activity. The first is checked by its component, and the logo links
        // by their data URL.
        TestSupport.click(login.forgetPasswordButton);
        assertEquals(PasswordResetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(login.dsheLogo);
        assertEquals("http://www.dshe.gov.bd/", shadowOf(login).getNextStartedActivity().getDataString());
        TestSupport.click(login.a2iLogo);
        assertEquals("http://a2i.pmo.gov.bd/multimedia-classroom/", shadowOf(login).getNextStartedActivity().getDataString());

        // Both events carry zero event times, so only the real gap between down and up counts. A
        // three-second hold is long enough to show the credits toast.
        login.softBdLogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(3000); // the logo measures the press with the wall clock
        login.softBdLogo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(AppUtils.CREDITS_TEXT, ShadowToast.getTextOfLatestToast());
    }
}
