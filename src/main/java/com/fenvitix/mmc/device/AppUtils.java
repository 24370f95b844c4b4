/*
 * Static helpers shared by the app's screens. They cover the server endpoints, which are built
 * from one base URL; Bengali-script texts for the user; conversion of ASCII digits to Bengali
 * digits; device setup checks for permissions, automatic time and network location; error dialogs;
 * notifications; Volley error texts and retry policies; Base64 and bitmap helpers; and analytics
 * events. In the setup path, setUpActivity asks for permissions and then checks automatic time and
 * location, and each failed check shows a dialog that leads into system settings. In the error
 * path, getErrorMessage or showHttpErrorDialog builds a message that ends in
 * showErrorMessageDialog. The only mutable shared state is the cached analytics instance and the
 * public static strings.
 */
package com.fenvitix.mmc.device;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import app.connectivity.monitor.ConnectivityMonitor;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenvitix.mmc.FaqActivity;
import com.fenvitix.mmc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

public class AppUtils {
    /**
     * Tag for Logcat lines written by this class, taken from the class's simple name.
     */
    private static final String LOG_TAG = AppUtils.class.getSimpleName();

    /**
     * Indexed by the value of an ASCII digit, so BENGALI_DIGITS['7' - '0'] is the Bengali seven.
     */
    private static final char[] BENGALI_DIGITS = {
            '০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯'
    };

    // a setting (system property mmc.base_url) points the app at another server, such as the stub API server
    public static String BASE_URL = System.getProperty("mmc.base_url", "https://reports.example/dev/api/");

    /**
     * Each endpoint string is joined to BASE_URL once, when the class is initialised. Assigning a
     * new BASE_URL later does not change these strings; they have to be reassigned one by one.
     */
    public static String LOGIN_URL = AppUtils.BASE_URL + "login";

    public static String SCHOOL_REPORT_URL = AppUtils.BASE_URL + "school_report";

    public static String WEEKLY_REPORT_URL = AppUtils.BASE_URL + "weekly_report";

    public static String RESET_PASSWORD_URL = AppUtils.BASE_URL + "reset_password";

    public static String SCHOOL_CLASSES_TODAY_URL = AppUtils.BASE_URL + "school_classes_today";

    public static String EIIN_TO_SCHOOL_URL = AppUtils.BASE_URL + "eiin_to_school";

    public static String PROBLEM_LIST_URL = AppUtils.BASE_URL + "problem_list";

    public static String QUESTIONS_URL = AppUtils.BASE_URL + "questions";

    public static String SCHOOL_INSPECTION_REPORT_URL = AppUtils.BASE_URL + "school_inspection_report";

    public static String CLASS_INSPECTION_REPORT_URL = AppUtils.BASE_URL + "class_inspection_report";

    /**
     * The following user-facing messages are fixed Bengali-script strings written as Unicode
     * escapes.
     */
    public static String EMAIL_REQUIRED_MESSAGE = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0987\u09ae\u09c7\u0987\u09b2 \u098f\u09a1\u09cd\u09b0\u09c7\u09b8 \u09b2\u09bf\u0996\u09c1\u09a8";
    public static String USERNAME_REQUIRED_MESSAGE = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0987\u0989\u099c\u09be\u09b0 \u09a8\u09c7\u09ae \u09b2\u09bf\u0996\u09c1\u09a8";
    public static String PASSWORD_REQUIRED_MESSAGE = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u09b2\u09bf\u0996\u09c1\u09a8";
    public static String NOT_FOUND_MESSAGE = "\u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf";
    public static String LOCATION_PERMISSION_MESSAGE = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \"Location\" \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0\u09c7\u09b0 \u0985\u09a8\u09c1\u09ae\u09a4\u09bf \u09a6\u09bf\u09a8";

    /**
     * Newline-separated list of names, one per line.
     */
    public static String CREDITS_TEXT = "Alex Carter\n" +
            "Jordan Blake\n" +
            "Sam Rivers\n" +
            "Taylor Brooks\n" +
            "Casey Morgan\n" +
            "Riley Quinn\n" +
            "Drew Parker\n" +
            "Jamie Lane";

    /**
     * Remote Config key whose value showErrorMessageDialog appends below every error message when
     * the value is non-empty.
     */
    public static String ERROR_MESSAGE_FOOTER_KEY = "error_message_footer";

    public static String FAQ_KEY = "faq";

    /**
     * Created lazily by the first logAnalyticsEvent call that has a non-null context, then reused
     * for all later events.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Replaces each ASCII digit with its Bengali digit and copies every other character unchanged.
     * For example, "Class 12" becomes "Class ১২". A null input gives "", and so does any exception
     * raised during the copy.
     */
    public static final String toBengaliDigits(String str) {
        if (str == null) return "";

        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < str.length(); i++) {
                if (Character.isDigit(str.charAt(i))) {
                    // Character.isDigit also accepts non-ASCII digits, whose distance from '0' is
                    // greater than 9. This check keeps those characters, Bengali digits included,
                    // as they are instead of indexing past the array.
                    if ((str.charAt(i) - '0') <= 9) {
                        sb.append(BENGALI_DIGITS[str.charAt(i) - '0']);
                    } else {
                        sb.append(str.charAt(i));
                    }
                } else {
                    sb.append(str.charAt(i));
                }
            }

            return sb.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The server's count in Bengali digits. A body that is not a whole number throws
     * NumberFormatException.
     */
    public static String formatCount(String count) {
        // The count goes through parseInt and back to a string, so " 007 " becomes "7" and then
        // "৭", and a sign is kept ("-3" gives "-৩"). A null count throws NullPointerException when
        // trim is called.
        return toBengaliDigits(String.valueOf(Integer.parseInt(count.trim())));
    }

    public static void requestStoragePermissions(Activity activity) {
        // Before API 23, permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < 23)
            return;

        // The request runs asynchronously. The user's answer comes back to the activity's
        // onRequestPermissionsResult with request code 200, after this method has already
        // returned.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                200
        );
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 if the package manager cannot find the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * None of these steps waits for another. The permission request returns immediately, so the
     * automatic time and location dialogs can show while the permission prompt is still pending.
     */
    public static void setUpActivity(Activity activity) {
        AppUtils.requestStoragePermissions(activity);
        AppUtils.ensureAutoTime(activity);
        AppUtils.checkLocationEnabled(activity);
    }

    /**
     * Does the same as setUpActivity but requests permissions through requestAllPermissions, which
     * asks for the same two permissions with the same request code.
     */
    public static void setUpActivityPermissions(Activity activity) {
        AppUtils.requestAllPermissions(activity);
        AppUtils.ensureAutoTime(activity);
        AppUtils.checkLocationEnabled(activity);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAutoTimeEnabled(Context mContext) {
        // If the setting cannot be read, the default of 1 applies, so a missing value counts as
        // automatic time being on.
        return Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME, 1) == 1;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        if (mContext == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, including one that is still connecting. The code never checks
        // NetworkInfo.isConnected, and a null context gives false before any lookup.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network location provider is checked. A device with GPS on but network location
        // off gives false here and makes checkLocationEnabled show its dialog.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean hasLocationPermission(Context context) {
        // Both fine and coarse location must be granted. If either one is missing, the result is
        // false.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationServiceReady(Context context) {
        // True only when network location is on, automatic time is on, and both storage write and
        // fine location are granted. On API levels below 23, the permission part is always true.
        return isNetworkLocationEnabled(context) && isAutoTimeEnabled(context) && hasPermissions(context);
    }

    public static boolean isAllSetupReady(Context context) {
        // Makes the same three checks as isLocationServiceReady, using hasRequiredPermissions for
        // the permission part.
        return isNetworkLocationEnabled(context) && isAutoTimeEnabled(context) && hasRequiredPermissions(context);
    }

    public static void showInstructionDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u09b8\u09ae\u09b8\u09cd\u09af\u09be");
        // Back presses and taps outside do not close this dialog; only its single positive button,
        // which cancels it, does.
        builder.setCancelable(false);
        builder.setMessage("\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964");
        builder.setPositiveButton("\u09a0\u09bf\u0995 \u0986\u099b\u09c7", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard stays open while an input field has focus
        if (!(activity.getCurrentFocus() instanceof EditText)) {
            // Uses the token of the window's root view, so the keyboard is hidden no matter which
            // view opened it.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Shows the cancellable location dialog when network location is off. Its positive button
     * leads on to requestLocationSettings.
     */
    public static void checkLocationEnabled(Activity activity) {
        boolean enabled = isNetworkLocationEnabled(activity);
        if (!enabled) {
            showLocationDialog(activity, true);
        }
    }

    public static boolean hasRequiredPermissions(Context mContext) {
        if (Build.VERSION.SDK_INT < 23)
            return true;

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            // Returns false at the first permission not granted. checkCallingOrSelfPermission also
            // accepts permissions held by the calling process during IPC.
            if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestLocationSettings(final Activity activity) {
        // This request only describes the accuracy the app needs, with high accuracy and 10 s and
        // 5 s intervals, for the settings check. No location updates are requested here.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000L);
        locationRequest.setFastestInterval(5 * 1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        // Only failures are handled. If the settings already meet the request, nothing happens.
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A resolvable failure means Play services can show a system dialog that turns on
                // the needed location settings. Other failures are ignored.
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's choice comes back to the activity's onActivityResult with
                        // request code 99.
                        resolvable.startResolutionForResult(activity, 99);

                    } catch (IntentSender.SendIntentException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    private static void createNotificationChannel(Context mContext) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel ID comes from the same string resource that showNotification uses for
            // its builder. The two must match, or notifications on API 26+ go to a channel that
            // does not exist.
            NotificationChannel channel = new NotificationChannel(
                    mContext.getString(R.string.default_notification_channel_id), "MMC Notification", importance);
            channel.setDescription("MMC General Notification");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // First tries the market: scheme, which opens an installed store app on the app's own
            // page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // Falls back to the web page when no app handles market: links. If this start also
            // fails, its ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static boolean hasPermissions(Context mContext) {
        if (Build.VERSION.SDK_INT < 23)
            return true;

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static RetryPolicy createDefaultRetryPolicy() {
        // Gives a 30 s timeout with one retry. Under Volley's DefaultRetryPolicy, a multiplier of
        // 1 doubles the timeout for the retry, to 60 s.
        return createRetryPolicy(30 * 1000);
    }

    /**
     * Sets up a ConnectivityMonitor with Bengali-script texts for the no-internet, Wi-Fi, mobile
     * data and airplane mode states, all with both toggle buttons enabled. The caller decides what
     * to do with the returned monitor.
     */
    public static ConnectivityMonitor buildInternetDialog(Activity activity) {
        ConnectivityMonitor.Builder builder = new ConnectivityMonitor.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09a8\u09c7\u0987");
        builder.setMessage("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964");
        builder.setWifiButtonEnabled(true);
        builder.setTurnOnText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8");
        builder.setWifiText("\u0993\u09df\u09be\u0987\u09ab\u09be\u0987");
        builder.setMobileDataText("\u09ae\u09cb\u09ac\u09be\u0987\u09b2 \u09a1\u09c7\u099f\u09be");
        builder.setAirplaneModeTitle("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09a8\u09c7\u0987");
        builder.setAirplaneModeMessage("\u0986\u09aa\u09a8\u09bf \u098f\u09df\u09be\u09b0\u09aa\u09cd\u09b2\u09c7\u09a8 \u09ae\u09cb\u09a1 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c7 \u09b0\u09c7\u0996\u09c7\u099b\u09c7\u09a8\u0964");
        builder.setTurnOffText("\u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8");
        builder.setAirplaneModeText("\u098f\u09df\u09be\u09b0\u09aa\u09cd\u09b2\u09c7\u09a8 \u09ae\u09cb\u09a1");
        builder.setMobileDataButtonEnabled(true);

        return builder.build();
    }

    public static void showSnackbar(View view, String message) {
        // The view is used to find a parent layout to attach the bar to, and the bar stays for the
        // long duration.
        com.google.android.material.snackbar.Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showInfoMessageDialog(Activity activity, String title, String message, View.OnClickListener okListener) {
        // A null activity is only logged at debug level here. showErrorMessageDialog then logs it
        // again at error level and returns without showing anything.
        if (activity == null) {
            Crashlytics.log(Log.DEBUG, "showInfoMessageDialog", "context=null: " + message);
        }
        AppUtils.showErrorMessageDialog(activity, title, message, okListener);
    }

    public static String fileToBase64(File file) {
        // The whole file is encoded into memory, read in 10 KB chunks. A missing file or a read
        // error prints the stack trace and returns "".
        try (InputStream is = new FileInputStream(file.getAbsolutePath())) {
            byte[] buffer = new byte[10240];//specify the size to allow
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Base64.DEFAULT breaks the output into lines, so the returned string contains
            // newlines.
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            while ((bytesRead = is.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing flushes the final partial 3-byte group and its padding. Reading output
            // before this line would give truncated Base64.
            output64.close();

            return output.toString();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // The bitmap is always encoded as JPEG at quality 30, whatever its source format, before
        // the bytes are turned into Base64 with line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayBitmapStream);
        byte[] bArray = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(bArray, Base64.DEFAULT);
    }

    /**
     * Turns decimal degrees into the EXIF rational form "deg/1,min/1,millisec/1000". For example,
     * 23.8103 gives 23 degrees, then 0.8103 × 60 = 48.618 gives 48 minutes, then about 0.618 ×
     * 60000 = 37080 gives "23/1,48/1,37080/1000".
     */
    public static String convertToExifCoordinate(double value) {
        // The sign is dropped, so the caller must record the hemisphere (N/S or E/W) separately.
        if (value <= 0)
            value = -value;

        String coord = "";
        coord = coord + Integer.toString((int) value) + "/1,";
        // The fraction is scaled to minutes and is scaled again to seconds below. Each step
        // truncates toward zero rather than rounding.
        value = (value % 1) * 60;
        coord = coord + Integer.toString((int) value) + "/1,";
        coord = coord + Integer.toString((int) ((value % 1) * 60000)) + "/1000";
        return coord;
    }

    public static void ensureAutoTime(final Context mContext) {
        // The setting is read once for this log line and once more for the check below.
        Log.d("Autotime", String.valueOf(isAutoTimeEnabled(mContext)));
        boolean enabled = isAutoTimeEnabled(mContext);
        if (!enabled) {
            showAutoTimeDialog(mContext, true);
        }
    }

    /**
     * setCancelable(false) blocks dismissal by back or outside taps. isCancellable controls only
     * whether a negative button is added, and a null value throws on unboxing.
     */
    public static void showAutoTimeDialog(final Context mContext, Boolean isCancellable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("\u09b8\u09ae\u09df");
        builder.setCancelable(false);
        builder.setMessage("\u0986\u09aa\u09a8\u09be\u09b0 \u09ab\u09cb\u09a8\u09c7 \"Automatic Time\" \u09b8\u099a\u09b2 \u09a8\u09df\u0964 \u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09b8\u09c7\u099f\u09bf\u0982\u09b8 \u09a5\u09c7\u0995\u09c7 \"Automatic Time\" \u09b8\u099a\u09b2 \u0995\u09b0\u09c7 \u09a6\u09bf\u09a8\u0964");

        // Opens the system date and time settings, where the user can turn on automatic time.
        // Nothing checks the setting again when the user comes back.
        builder.setPositiveButton("\u09b8\u09c7\u099f\u09bf\u0982\u09b8", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        if (isCancellable) {
            builder.setNegativeButton("\u09ac\u09be\u09a4\u09bf\u09b2", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    public static void showLocationDialog(final Activity activity, Boolean isCancellable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("\u099c\u09bf\u09aa\u09bf\u098f\u09b8");
        // Works like showAutoTimeDialog: dismissal by back or outside taps is blocked, and
        // isCancellable only adds the negative button.
        builder.setCancelable(false);
        builder.setMessage("\u0986\u09aa\u09a8\u09be\u09b0 \u09ab\u09cb\u09a8\u09c7 \"Location\" \u0985\u09aa\u09b6\u09a8\u099f\u09bf \u09b8\u099a\u09b2 \u09a8\u09df\u0964 \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09b8\u099a\u09b2 \u0995\u09b0\u09c7 \u09a6\u09bf\u09a8\u0964");

        builder.setPositiveButton("\u09b2\u09cb\u0995\u09c7\u09b6\u09a8 \u09b8\u099a\u09b2 \u0995\u09b0\u09c1\u09a8", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands over to the Play services settings check. Any system resolution dialog
                // reports back to the activity with request code 99.
                AppUtils.requestLocationSettings(activity);
            }
        });
        if (isCancellable) {
            builder.setNegativeButton("\u09ac\u09be\u09a4\u09bf\u09b2", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    public static void requestAllPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < 23)
            return;

        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                200
        );
    }

    public static String formatDateTime(long milliseconds) {
        // The pattern gives day-month-year, then a 12-hour clock from 01 to 12 with an AM/PM
        // marker, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        Date resultdate = new Date(milliseconds);
        return sdf.format(resultdate);
    }

    public static void openUrl(Context mContext, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context such as an application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Posts a notification on the app's default channel with the default sound, removed when
     * tapped. An intent, if given, becomes the tap action.
     */
    public static void showNotification(Context context, String title, String detail, Intent intent) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setContentTitle(title)
                        .setContentText(detail)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

        // With request code 0 and FLAG_UPDATE_CURRENT, each call replaces the extras of the
        // earlier pending intent for an equal intent instead of creating a separate one.
        PendingIntent resultPendingIntent = null;
        if (intent != null) {
            resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            mBuilder.setContentIntent(resultPendingIntent);
        }
        // The ID is always 0, so every new notification replaces the one shown before it.
        int mNotificationId = 0;
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+, the channel must exist before notify, or the notification is not shown.
        // Creating a channel that already exists does not change its importance.
        AppUtils.createNotificationChannel(context);

        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Maps a Volley error type to a fixed message: an English label followed by Bengali-script
     * text. The first matching type wins.
     */
    public static String getErrorMessage(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "Time out error!\n\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09b8\u0982\u09af\u09cb\u0997 \u09b8\u09cd\u09a5\u09be\u09aa\u09a8 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf! \u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        // NoConnectionError is a subclass of Volley's NetworkError, so this check has to come
        // before the NetworkError branch, or its own message would never be returned.
        if (error instanceof NoConnectionError) {
            return "No connection error!\n\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09b8\u0982\u09af\u09cb\u0997 \u09b8\u09cd\u09a5\u09be\u09aa\u09a8 \u0995\u09b0\u09a4\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7! \u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        if (error instanceof AuthFailureError) {
            return "Auth failure error!\n\u0986\u09aa\u09a8\u09be\u0995\u09c7 \u0985\u09a5\u09c7\u09a8\u099f\u09bf\u0995\u09c7\u099f \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf! \u0986\u09aa\u09a8\u09be\u09b0 \u09a1\u09bf\u09ad\u09be\u0987\u09b8\u09c7\u09b0 \u09b8\u09ae\u09df-\u09a4\u09be\u09b0\u09bf\u0996 \u098f\u09ac\u0982 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        if (error instanceof ServerError) {
            return "Server error!\n\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be! \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        if (error instanceof NetworkError) {
            return "Network error!\n\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f\u09c7\u09b0 \u09b8\u09be\u09a5\u09c7 \u09b8\u0982\u09af\u09cb\u0997 \u09b8\u09cd\u09a5\u09be\u09aa\u09a8 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf! \u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        if (error instanceof ParseError) {
            return "Parse error!\n\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be! \u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        }

        // For any other error, the error's own message is inserted. A null message appears as the
        // text "null".
        return "\u09b8\u09ae\u09b8\u09cd\u09af\u09be\u0983 " + error.getMessage() + "\n\u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a3 \u09aa\u09b0 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
    }

    public static void showHttpErrorDialog(Activity activity, Response<?> response, View.OnClickListener okListener) {
        // Builds the message from the HTTP status code and reason phrase, such as "500: Internal
        // Server Error", and adds a fixed Bengali-script line. The null title makes
        // showErrorMessageDialog use its default title.
        String errorMessage = response.code() + ": " +
                response.message() + "\n" +
                "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7! \u0985\u09a8\u09c1\u0997\u09cd\u09b0\u09b9 \u0995\u09b0\u09c7 \u0995\u09bf\u099b\u09c1\u0995\u09cd\u09b7\u09a8 \u09aa\u09b0\u09c7 \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964";
        AppUtils.showErrorMessageDialog(activity, null, errorMessage, okListener);
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        // A null listener gives the OK button its default behaviour, which just dismisses the
        // dialog.
        AppUtils.showErrorMessageDialog(activity, title, message, null);
    }

    /**
     * Shows the app's custom non-cancellable dialog with a title, the message plus an optional
     * remote footer, an OK button and a FAQ button.
     */
    public static void showErrorMessageDialog(Activity activity, String title, String message, View.OnClickListener okListener) {
        // With no activity there is no window to attach a dialog to, so the message only goes to
        // Crashlytics and Logcat.
        if (activity == null) {
            Crashlytics.log(Log.ERROR, "showErrorMessageDialog", "activity=null: " + message);
            Log.e(LOG_TAG, "showErrorMessageDialog: activity=null: " + message);
            return;
        }

        // Skips activities that are finishing, since a dialog shown on a window that is going away
        // cannot be displayed.
        if (activity.isFinishing()) return;

        if (title == null) {
            title = "\u09b8\u09ae\u09b8\u09cd\u09af\u09be!";
        }

        // The layout must contain the views title, message, btn_faq and btn_ok. The lookups below
        // do not check for null.
        View alertLayout = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
        builder.setView(alertLayout);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        TextView titleTextView = alertLayout.findViewById(R.id.title);
        TextView messageTextView = alertLayout.findViewById(R.id.message);
        Button btmFaq = alertLayout.findViewById(R.id.btn_faq);
        Button btmOk = alertLayout.findViewById(R.id.btn_ok);

        titleTextView.setText(title);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config returns "" for a key with no value, so the plain message is shown until a
        // footer is published.
        String footerMessage = remoteConfig.getString(ERROR_MESSAGE_FOOTER_KEY);
        if (footerMessage.isEmpty()) {
            messageTextView.setText(message);
        } else {
            messageTextView.setText(message + "\n\n" + footerMessage);
        }

        // A custom listener replaces the dismissal completely. It gets only the clicked view, so
        // the dialog stays open unless the listener closes the activity or moves away.
        if (okListener == null) {
            btmOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

        } else {
            btmOk.setOnClickListener(okListener);
        }

        // Dismisses before opening the FAQ screen, so the dialog is not left attached to the
        // activity underneath.
        btmFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent intent = new Intent(activity, FaqActivity.class);
                activity.startActivity(intent);
            }
        });

        // Window errors raised while showing are logged to Crashlytics instead of crashing the
        // app.
        try {
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.ERROR, "showErrorMessageDialog", "alertDialog.show(): Message: " + e.getMessage());
        }
    }

    /**
     * Decodes in two passes. First only the image bounds are read from a stream, then the sample
     * size is computed from them, then the file is decoded at that reduced size. A missing file
     * throws FileNotFoundException from the first open, and a file that cannot be decoded gives
     * null.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(filePath);
        BitmapFactory.decodeStream(boundsStream, null, options);
        try {
            boundsStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Calculate inSampleSize
        options.inSampleSize = AppUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Opens the file a second time for the real decode, using the sample size computed above.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Matches the image's long side to the target's long side, then returns the largest power of
     * two that keeps both halved sides at or above their targets. For example, a 4000×3000 image
     * with target 1024×768 compares 3000 against 768 and 4000 against 1024. The halves 1500 and
     * 2000 pass with 1 and fail with 2 (750 < 768), so the result is 2, which decodes to
     * 2000×1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {

        int temp;

        // After this swap, targetWidth holds the smaller target side and targetHeight the larger.
        if (targetWidth >= targetHeight) {
            temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }

        // Adjust target based on image orientation (landscape or portrait)
        if (options.outWidth <= options.outHeight) {
            // For portrait or square images, the sides swap back, so the image's height is
            // compared with the larger target side.
            temp = targetWidth;
            targetWidth = targetHeight;
            targetHeight = temp;
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When neither side is larger than its target, the sample size stays 1 and the image is
        // decoded at full size.
        if (height > targetWidth || width > targetHeight) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= targetWidth
                    && (halfWidth / inSampleSize) >= targetHeight) {
                // BitmapFactory uses powers of two for the sample size, so the value doubles while
                // the condition holds.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Selects the Firebase event name and parameter key that logAnalyticsEvent uses.
     */
    public enum AnalyticsEvent {
        API,
        API_SERVER_ERROR,
        CONNECTION_ERROR
    }

    public static void logAnalyticsEvent(Context context, AnalyticsEvent event, String param) {
        // A null context is ignored without logging anything, even when the analytics instance
        // already exists.
        if (context == null) return;

        // The context from the first successful call creates the shared instance, and later calls
        // reuse it whatever context they pass.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        Bundle bundle = new Bundle();
        // API logs "api_call" with the URL as "api_url". The two error events log "api_error" or
        // "connection_error" with the text as "error_message".
        if (event == AnalyticsEvent.API) {
            bundle.putString("api_url", param);
            analytics.logEvent("api_call", bundle);

        } else if (event == AnalyticsEvent.API_SERVER_ERROR) {
            bundle.putString("error_message", param);
            analytics.logEvent("api_error", bundle);

        } else if (event == AnalyticsEvent.CONNECTION_ERROR) {
            bundle.putString("error_message", param);
            analytics.logEvent("connection_error", bundle);
        }
    }

    /**
     * Gives one retry with a backoff multiplier of 1, so Volley doubles the timeout for the retry.
     * For example, 30000 ms gives a first attempt of 30 s and a retry of 60 s.
     */
    public static RetryPolicy createRetryPolicy(int timeoutMs) {
        return new DefaultRetryPolicy(timeoutMs,
                1,
                1f);
    }

    public static String getEnterDataHintMessage() {
        // The returned texts are fixed Bengali-script strings. This one and getInvalidDataMessage
        // return the same escape sequence.
        return "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09b8\u09a0\u09bf\u0995 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a8";
    }

    public static String getServerErrorRetryMessage() {
        return "\u09b8\u09ae\u09b8\u09cd\u09af\u09be \u09b9\u09df\u09c7\u099b\u09c7\n\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8";
    }

    public static String getFullInfoMessage() {
        return "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09b8\u0995\u09b2 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a8";
    }

    public static String getInvalidEmailMessage() {
        return "\u09ad\u09c1\u09b2 \u0987\u09ae\u09c7\u0987\u09b2 \u098f\u09a1\u09cd\u09b0\u09c7\u09b8";
    }

    public static String getNoInternetMessage() {
        return "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0995\u09cd\u09b0\u09bf\u09df \u09a8\u09df";
    }

    public static String getInvalidDataMessage() {
        return "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09b8\u09a0\u09bf\u0995 \u09a4\u09a5\u09cd\u09af \u09a6\u09bf\u09a8";
    }
}
