/*
 * Stand-in for Play Core's AppUpdateInfo.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /** An update of either type is allowed only when one is available. */
    public boolean isUpdateTypeAllowed(int updateType) {
        // updateType is ignored here; Play Core also checks whether that type is allowed.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
