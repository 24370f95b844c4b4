/*
 * Holds one school inspection report as mutable data: user name and id, zila id, eiin, an
 * activeMmc int, officer name, free-text problem and remark, coordinates, and a submit time as a
 * long. It can be built empty and filled with setters, or filled at once by the eleven-argument
 * constructor. That constructor's parameter order differs from the order the fields are declared
 * in.
 */
package com.fenvitix.mmc.model;

public class SchoolInspectionReport {
    private String eiin;
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getZilaId() {
        return zilaId;
    }

    public void setZilaId(int zilaId) {
        this.zilaId = zilaId;
    }

    /**
     * Fields are declared in groups between their accessors. Declaration order has no effect on
     * behaviour, and toString prints the fields in constructor-parameter order.
     */
    private int zilaId;
    private int userId;
    private int activeMmc;
    private String officer_name;

    public String getOfficerName() {
        return officer_name;
    }

    public void setOfficerName(String officer_name) {
        this.officer_name = officer_name;
    }

    private String problem;
    private String remark;
    private double latitude;
    private double longitude;
    private long submitTime;

    public SchoolInspectionReport() {
    }

    public int getActiveMmc() {
        return activeMmc;
    }

    public String getEiin() {
        return eiin;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProblem() {
        return problem;
    }

    public String getRemark() {
        return remark;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setActiveMmc(int activeMmc) {
        this.activeMmc = activeMmc;
    }

    public void setEiin(String eiin) {
        this.eiin = eiin;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Lists all eleven fields. userName, problem and remark are single-quoted and the others
        // are not, so a null problem prints as problem='null'.
        return "SchoolInspectionReportsModel{" +
                "userName='" + userName + '\'' +
                ", zilaId=" + zilaId +
                ", userId=" + userId +
                ", eiin=" + eiin +
                ", activeMmc=" + activeMmc +
                ", officer_name=" + officer_name +
                ", problem='" + problem + '\'' +
                ", remark='" + remark + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", submitTime=" + submitTime +
                '}';
    }

    /**
     * Takes eleven values by position. userName, eiin, officer_name, problem and remark are all
     * Strings, so swapping two of them still compiles; passing remark before problem, for example,
     * silently stores each in the other's field.
     */
    public SchoolInspectionReport(String userName, int zilaId, int userId, String eiin, int activeMmc, String officer_name, String problem, String remark, double latitude, double longitude, long submitTime) {
        this.userName = userName;
        this.zilaId = zilaId;
        this.userId = userId;
        this.eiin = eiin;
        this.activeMmc = activeMmc;
        this.officer_name = officer_name;
        this.problem = problem;
        this.remark = remark;
        this.latitude = latitude;
        this.longitude = longitude;
        this.submitTime = submitTime;
    }
}
