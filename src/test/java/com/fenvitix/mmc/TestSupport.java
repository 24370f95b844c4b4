/*
 * Helpers shared by the app's Robolectric tests: a static stub API server that each test restarts,
 * a raw form POST that reaches that server as another device would, and loops that run the main
 * looper until the app has answered. await is the base of nextStarted and settle, and signIn
 * chains a full splash start with a LoginActivity sign-in, returning the intent the sign-in
 * starts. restartServer must have been called before post or signIn, since both reach the address
 * in mmc.base_url.
 */
package com.fenvitix.mmc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the stub API server for a test, waits for the app's answers and signs users in. */
final class TestSupport {
    /**
     * Static, so one server lives across tests and restartServer can stop the last test's one
     * before binding the same port again.
     */
    private static ApiServer server;

    /** A fresh stub API server, with only its starting data, at the address the app is pointed at. */
    static void restartServer() throws IOException {
        if (server != null) server.stop();
        server = ApiServer.start(System.getProperty("mmc.base_url"));
    }

    static void stopServer() {
        // Needs a server started by restartServer; the field is null before that and after this
        // call.
        server.stop();
        server = null;
    }

    /** Sends a form to the stub API server as another device would, and returns its answer. */
    static String post(String endpoint, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments alternate key and value, and only values are URL-encoded, so post("login",
        // "username", "a b", "password", "x") sends username=a+b&password=x; an odd count throws
        // ArrayIndexOutOfBoundsException, and no arguments send an empty body.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        // The endpoint is appended to the base URL as it stands, so it takes no leading slash
        // (e.g. "login"), matching how the server strips its base path.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("mmc.base_url") + endpoint).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for error statuses, such as the 404 the server gives
        // an unknown endpoint, so such a call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main thread, moving its clock on, until the condition holds (about 10 s at most). */
    static void await(BooleanSupplier condition) {
        // The condition is checked before each round, so one already true returns at once;
        // otherwise the test fails on the check after 1000 rounds, about 10 s of real sleep and 50
        // s of looper time.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 1000) fail("condition not met in time");
            // idleFor moves the looper clock on, so delayed posts run too; the real sleep below
            // gives the server and other threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread for a while, long enough for the stub server to answer. */
    static void settle() {
        // A one-element array lets the lambda count; the condition is false for the first 40
        // checks, so await runs 40 rounds, about 400 ms of sleep and 2 s of looper time.
        int[] rounds = {0};
        await(() -> ++rounds[0] > 40);
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent nextStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek only looks; get takes the intent off the queue, so the next call waits for a
        // further start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view and runs what the click posted (ButterKnife's click guard among it). */
    static void click(View view) {
        view.performClick();
        // Without this idle, a second click in the same test could be dropped while the guard is
        // still disabled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the activity shows, or null. */
    static String snackbarText(Activity activity) {
        // Idling first lets a snackbar shown by posted work attach to the window before the
        // lookup; null means none is showing.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Starts the app as a new user (the data sync), then signs in through LoginActivity. */
    static Intent signIn(String username, String password) {
        // The splash runs first so the data sync happens as on a real first start; its own intent
        // is discarded and a fresh LoginActivity is built instead. If sign-in starts nothing,
        // nextStarted fails the test after about 10 s.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etUserName.setText(username);
        login.etPassword.setText(password);
        click(login.signInButton);
        return nextStarted(login);
    }
}
