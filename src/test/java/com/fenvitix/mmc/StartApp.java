/*
 * Runs either as a JUnit test or from main, which exits with 0 only when the run succeeded. It
 * starts ApiServer at the address given in the mmc.base_url system property. It then opens the
 * launcher activity and follows each Intent the current screen starts, printing every screen,
 * until one starts nothing.
 */
package com.fenvitix.mmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * The README's start command: starts the stub API server, then the app as Android does, from the
 * manifest's launcher activity, under Robolectric (its host here), and prints each screen the app
 * reaches with its title and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(System.getProperty("mmc.base_url"));
        Context context = RuntimeEnvironment.getApplication();
        // The launch Intent comes from the manifest, as it would on a device.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Waits up to 100 rounds of 50 ms looper time plus 10 ms real sleep, giving server
            // replies time to arrive. It stops early once a next activity is queued.
            for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + "\nTitle: " + activity.getTitle() + "\nTexts:" + texts);
            // getNextStartedActivity removes the queued Intent. A null result ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Walks the view tree depth first and appends every shown, non-empty TextView, which includes
     * buttons because they extend TextView.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
