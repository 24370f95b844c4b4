/*
 * Tests the app's two dialog paths: the shared error dialog from AppUtils, with its appended FAQ
 * footer, OK callback and FAQ screen; and the no-internet dialog that LoginActivity shows while
 * resumed, which follows connectivity and airplane-mode broadcasts and offers to open settings.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvitix.mmc.device.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void errorDialogShowsFooterRunsOkAndOpensFaq() {
        Robolectric.buildActivity(SplashActivity.class).create();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag the test can read, since
        // captured locals must be effectively final.
        final boolean[] okClicked = {false};
        AppUtils.showErrorMessageDialog(activity, "Title", "Message", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okClicked[0] = true;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The shown message is the caller's text, two newlines and a fixed footer appended after
        // it.
        assertEquals("Message\n\n\u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09a5\u09c7\u0995\u09c7 \u0997\u09c7\u09b2\u09c7 FAQ \u09a6\u09c7\u0996\u09c1\u09a8\u0964",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(okClicked[0]);

        // The FAQ button closes the dialog before starting FaqActivity.
        dialog.findViewById(R.id.btn_faq).performClick();
        assertFalse(dialog.isShowing());
        Intent faqIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faqIntent.getComponent().getClassName());
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, faqIntent).setup().get();
        // The FAQ text must show real line breaks and no literal backslash-n pairs.
        assertTrue(faq.tvMessage.getText().toString().contains("\n"));
        assertFalse(faq.tvMessage.getText().toString().contains("\\n"));
        // The FAQ screen's OK button finishes it.
        faq.btnOk.performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void noInternetDialogFollowsTheNetworkWhileResumed() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the login screen shows the no-internet dialog as soon as it is
        // set up.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each button carries its own label; the positive one leads to the Wi-Fi settings, as the
        // click below shows.
        assertEquals("\u0993\u09df\u09be\u0987\u09ab\u09be\u0987", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("\u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a1\u09c7\u099f\u09be", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        TestSupport.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Turning airplane mode on and broadcasting the change replaces the dialog with one whose
        // positive button reads differently.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // The dialog is replaced rather than updated, so the wait compares object identity.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog airplane = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\u098f\u09df\u09be\u09b0\u09aa\u09cd\u09b2\u09c7\u09a8 \u09ae\u09cb\u09a1", airplane.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Restoring the saved network and broadcasting the connectivity change dismisses the
        // airplane dialog.
        shadowOf(manager).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(() -> !airplane.isShowing());

        shadowOf(manager).setActiveNetworkInfo(null);
        // Once paused the screen no longer reacts: losing the network again leaves no dialog
        // showing.
        controller.pause();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast, so the check sees its full effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
