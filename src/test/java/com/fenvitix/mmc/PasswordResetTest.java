/*
 * Checks PasswordResetActivity's email form: the order of local checks, the server's answer for
 * known and unknown addresses, the back button, and the progress dialog across leaving and
 * returning. Each test gets a fresh activity built after the server restart.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitix.mmc.device.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    /**
     * Both helpers act on this field. The lifecycle test reassigns it to the controller's
     * instance.
     */
    private PasswordResetActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.restartServer();
        activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
    }

    /**
     * Types the address and clicks submit, without waiting for any answer.
     */
    private void submit(String email) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        activity.findViewById(R.id.btn_submit_forget_password).performClick();
    }

    private TextView message() {
        return activity.findViewById(R.id.password_reset_message);
    }

    @Test
    public void badInputIsRefusedBeforeAnythingIsSent() {
        // The checks run in order: empty, then malformed, then no network. Each is refused before
        // a request is made, and the message view stays hidden.
        submit("");
        assertEquals(AppUtils.EMAIL_REQUIRED_MESSAGE, TestSupport.snackbarText(activity));
        submit("school1-at-example");
        assertEquals(AppUtils.getInvalidEmailMessage(), TestSupport.snackbarText(activity));
        // Clearing the active network info makes the activity see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("school1@example.com");
        assertEquals(AppUtils.getNoInternetMessage(), TestSupport.snackbarText(activity));
        assertEquals(View.GONE, message().getVisibility());
    }

    @Test
    public void knownEmailHidesTheFormAndBackShowsItAgain() {
        submit("school1@example.com");
        // The server's answer arrives asynchronously, so the test waits for the message view to
        // appear.
        TestSupport.await(() -> message().getVisibility() == View.VISIBLE);
        assertTrue(message().getText().toString().startsWith("\u0987\u09ae\u09c7\u0987\u09b2\u09c7"));
        assertEquals(View.GONE, activity.findViewById(R.id.et_email).getVisibility());
        // The back button restores the form and hides the message again.
        activity.findViewById(R.id.back_button_password_reset).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_email).getVisibility());
        assertEquals(View.GONE, message().getVisibility());
    }

    @Test
    public void leavingWhileTheRequestRunsTakesTheDialogAwayOnReturn() {
        ActivityController<PasswordResetActivity> controller = Robolectric.buildActivity(PasswordResetActivity.class).setup();
        activity = controller.get();
        submit("school1@example.com");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The request is still pending when the activity leaves and returns. After the looper
        // idles, the dialog must be gone.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownEmailShowsNotFound() {
        // An unknown address is reported in the message view, not in a snackbar.
        submit("nobody@example.com");
        TestSupport.await(() -> message().getVisibility() == View.VISIBLE);
        assertEquals(AppUtils.NOT_FOUND_MESSAGE, message().getText().toString());
    }
}
