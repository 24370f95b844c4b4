/*
 * Keeps one signed-in user, unique by userId, with one constructor per kind of account: one fills
 * the institute and area fields, the other the login names and district. Fields the chosen
 * constructor skips keep Java defaults, 0 for ints and null for strings, so a reader should check
 * the user group before trusting a field.
 */
package com.fenvitix.mmc.realm;

import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user as stored in the local database: an institute user (group 20) or an
 * officer (group 13).
 */
public class InstituteUser {
    @PrimaryKey
    private int userId;
    private int userGroupId;
    private String nameBn;
    private String userName;
    private String profile_name;
    private int instituteId;
    private int educationTypeId;
    private int divId;
    private int zilaId;
    private int upazilaId;
    /**
     * The three level flags are ints, not booleans; the getters return whatever number the
     * institute constructor was given.
     */
    private int isPrimary;
    private int isSecondary;
    private int isHigher;

    /**
     * Institute form: userName and profile_name are never set here and stay null.
     */
    public InstituteUser(int userId, int userGroupId, String nameBn, int instituteId, int educationTypeId, int divId,
                         int zilaId, int upazilaId, int isPrimary, int isSecondary, int isHigher) {
        this.userId = userId;
        this.userGroupId = userGroupId;
        this.nameBn = nameBn;
        this.instituteId = instituteId;
        this.educationTypeId = educationTypeId;
        this.divId = divId;
        this.zilaId = zilaId;
        this.upazilaId = upazilaId;
        this.isPrimary = isPrimary;
        this.isSecondary = isSecondary;
        this.isHigher = isHigher;
    }

    /**
     * Officer form: instituteId, educationTypeId, divId, upazilaId and the three level flags all
     * stay 0.
     */
    public InstituteUser(int userId, String userName, String profile_name, int userGroupId, String nameBn, int zilaId) {
        this.userId = userId;
        this.userName = userName;
        this.profile_name = profile_name;
        this.userGroupId = userGroupId;
        this.nameBn = nameBn;
        this.zilaId = zilaId;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    public String getNameBn() {
        return nameBn;
    }

    /**
     * Null for a user built with the institute constructor.
     */
    public String getProfile_name() {
        return profile_name;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public int getEducationTypeId() {
        return educationTypeId;
    }

    public int getDivId() {
        return divId;
    }

    public int getZilaId() {
        return zilaId;
    }

    public int getUpazilaId() {
        return upazilaId;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public int getIsSecondary() {
        return isSecondary;
    }

    public int getIsHigher() {
        return isHigher;
    }
}
