/*
 * Stand-in for Google Play services' SettingsClient: checks the platform's location settings.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Fails with a ResolvableApiException, opening the location settings, while location is off. */
    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean highAccuracy = false;
        for (LocationRequest locationRequest : request.requests) {
            highAccuracy |= locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        // Needs network, plus GPS for high accuracy; Play services decides in its own service and
        // resolves with a dialog, not this settings screen.
        boolean satisfied = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && (!highAccuracy || manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        return new Task<>(satisfied ? null : new ResolvableApiException("Location settings are not satisfied",
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
