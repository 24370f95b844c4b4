/*
 * Gson fills both fields by reflection; a reply with no status field leaves status at the int
 * default 0, which reads the same as no matching user.
 */
package com.fenvitix.mmc.model2;

import com.google.gson.annotations.SerializedName;

/**
 * The login answer as Retrofit reads it: status 1 for a matching user, 0 otherwise.
 */
public class UserProfile {
    private int status;

    @SerializedName("user_group_id")
    private int userGroupId;

    public int getStatus() {
        return status;
    }

    public int getUserGroupId() {
        return userGroupId;
    }
}
