/*
 * Keeps a device location fresh through the fused location provider for one Activity and holds the
 * latest fix for callers to read. The constructor builds the request, the update callback and a
 * GoogleApiClient, then connects. Once onConnected fires with permission granted, updates begin,
 * and each result replaces the stored location and time. The static updatesRunning flag and
 * apiClient are shared by every tracker, so building a new tracker resets the flag and disconnects
 * the prior client. The settings check and the dialogs only prompt the user and never start
 * updates themselves.
 */
package com.fenvitix.mmc.device;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;

import java.text.DateFormat;
import java.util.Date;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so one tracker's start or stop is visible to all trackers; startLocationUpdates
     * returns early while it is true.
     */
    public static boolean updatesRunning = false;
    public static GoogleApiClient apiClient;
    public String logPrefix = "";
    private final Activity activity;
    /**
     * Starts as a placeholder Location with provider "dummy", so getLastLocation is non-null
     * before the first real fix arrives.
     */
    private Location lastLocation = null;
    private LocationRequest locationRequest;
    private String lastUpdateTime;
    /**
     * Boxed Boolean; the constructor sets it false before updates can be requested, and
     * isLocationAvailable unboxes it.
     */
    private Boolean hasLocation;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    public LocationTracker(Activity activity) {
        this.activity = activity;
        this.lastLocation = new Location("dummy");
        this.lastLocation.setLatitude(0D);
        this.lastLocation.setLatitude(0D);

        createLocationRequest();

        fusedClient = LocationServices.getFusedLocationProviderClient(this.activity);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result leaves the previous fix and time untouched.
                if (locationResult == null) {
                    return;
                }

                hasLocation = true;
                // Only the newest fix in the batch is kept; earlier ones in the same result are
                // dropped.
                lastLocation = locationResult.getLastLocation();
                lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                logLocation();
            }
        };

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        // the previous tracker's client is let go: only the newest one stays connected
        if (apiClient != null) apiClient.disconnect();
        apiClient = builder.build();

        this.hasLocation = false;
        // Reset so that startLocationUpdates, reached from onConnected, does not return early
        // because of an earlier tracker's run.
        updatesRunning = false;

        apiClient.connect();

        // The result is ignored: a fixable Play services problem shows an error dialog, and any
        // other problem only logs a line.
        isGooglePlayServicesAvailable(activity);
    }

    /**
     * Asks for high-accuracy fixes about every 10 s and accepts them as often as every 5 s.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);

        locationRequest.setFastestInterval(5000);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void logLocation() {
        if (lastLocation != null) {
            String lat = String.valueOf(lastLocation.getLatitude());
            String lng = String.valueOf(lastLocation.getLongitude());

            String response = "At Time: " + lastUpdateTime + "\n" +
                    "Latitude: " + lat + "\n" +
                    "Longitude: " + lng + "\n" +
                    "Accuracy: " + lastLocation.getAccuracy() + "\n" +
                    "Provider: " + lastLocation.getProvider();
            Log.d("Res", response);
        } else {
            Log.d("LocationActivity", "location is null ...............");
        }
    }

    /**
     * Acts only on failure. If the device settings cannot meet locationRequest and the error is
     * resolvable, the system dialog opens and its outcome returns to the Activity's
     * onActivityResult with request code 99.
     */
    public void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity, 99);
                    } catch (IntentSender.SendIntentException sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A non-cancelable alert whose single button just dismisses it; it changes no tracker state.
     */
    public void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("\u099c\u09bf\u09aa\u09bf\u098f\u09b8");
        builder.setCancelable(false);
        builder.setMessage("\u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964 \u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964");

        builder.setPositiveButton("\u09a0\u09bf\u0995 \u0986\u099b\u09c7", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without permission the user gets a toast and no updates start; nothing here retries
        // later.
        if (!AppUtils.hasLocationPermission(this.activity)) {
            Toast.makeText(this.activity, AppUtils.LOCATION_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("LocationActivity", "onConnected - isConnected ...............: " + apiClient.isConnected());
        // An exception from the request is only logged, which leaves updatesRunning as it was.
        try {
            startLocationUpdates();
            updatesRunning = true;
        } catch (Exception e) {
            Log.d("Location", "Update not started");
        }
    }

    /**
     * Removes this tracker's callback and clears the shared flag, so a later startLocationUpdates
     * from any tracker will request updates again.
     */
    public void stopLocationUpdates() {
        try {
            fusedClient.removeLocationUpdates(locationCallback);
            updatesRunning = false;
            Log.d("LocationActivity", this.logPrefix + "\nLocation update stopped .......................");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once any fix has arrived; it never returns to false for this tracker.
     */
    public boolean isLocationAvailable() {
        return this.hasLocation;
    }

    /**
     * Any non-success code counts as unavailable. The error dialog casts the Context back to
     * Activity, which holds because the constructor passes its Activity.
     */
    private boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultGoogle = googleAPI.isGooglePlayServicesAvailable(context);
        if (resultGoogle != 0) {
            if (googleAPI.isUserResolvableError(resultGoogle)) {
                googleAPI.getErrorDialog((Activity) context, resultGoogle, 9000)
                        .show();
            } else {
                Log.i("LocationActivity", "Play service unavailable");
            }

            return false;
        }
        Log.i("LocationActivity", "Play service available");
        return true;
    }

    /**
     * Guarded twice: the running flag skips duplicate requests, and a missing permission shows the
     * toast instead. The null Looper argument makes callbacks arrive on the calling thread's
     * looper.
     */
    public void startLocationUpdates() {
        if (updatesRunning) {
            return;
        }

        if (!AppUtils.hasLocationPermission(activity)) {
            Toast.makeText(activity, AppUtils.LOCATION_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
            return;
        }

        fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
        updatesRunning = true;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; no updates start and nothing retries the connection.
        Log.d("LocationActivity", "Connection failed: " + connectionResult.toString());
    }


    /**
     * Returns the placeholder until the first fix, so check isLocationAvailable to tell the two
     * apart.
     */
    public Location getLastLocation() {
        return lastLocation;
    }
}
