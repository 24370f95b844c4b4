/*
 * Holds one class rating report as mutable data: the user and eiin it belongs to, class and
 * subject ids, and ratings and questions kept as strings. It also holds a boxed average, an
 * optional image string, coordinates, a submit time as a long, a content type, a student count and
 * an officer name. It has only the implicit no-argument constructor, so every value arrives
 * through setters. toString lists all fourteen fields.
 */
package com.fenvitix.mmc.model;

public class ClassRatingReport {
    private int userId;
    private String eiin;
    private int classId;
    private int subjectId;
    private String ratings;
    private String questions;
    /**
     * Boxed Double, so it stays null until set, unlike the primitive fields that default to 0.
     * getAverageRatings can return null, and unboxing that into a double throws a
     * NullPointerException.
     */
    private Double averageRatings;
    /**
     * Explicitly null, as numberOfStudents is explicitly 0; both match the Java defaults, so an
     * unset report has no image and zero students.
     */
    private String imageString = null;
    private double latitude;
    private double longitude;
    private long submitTime;
    private int contentType;
    private int numberOfStudents = 0;

    public String getOfficerName() {
        return officer_name;
    }

    public void setOfficerName(String officer_name) {
        this.officer_name = officer_name;
    }

    /**
     * Declared after its accessors; field order has no effect in Java, and toString prints this
     * field last.
     */
    private String officer_name;

    public Double getAverageRatings() {
        return averageRatings;
    }

    public int getClassId() {
        return classId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getEiin() {
        return eiin;
    }

    public String getImageString() {
        return imageString;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNumberOfStudents() {
        return numberOfStudents;
    }

    public String getQuestions() {
        return questions;
    }

    public String getRatings() {
        return ratings;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setAverageRatings(Double averageRatings) {
        this.averageRatings = averageRatings;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setEiin(String eiin) {
        this.eiin = eiin;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNumberOfStudents(int numberOfStudents) {
        this.numberOfStudents = numberOfStudents;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // ratings, questions and imageString are wrapped in single quotes while eiin and
        // officer_name are not, so a null eiin prints as eiin=null and a null ratings prints as
        // ratings='null'.
        return "ClassRatingReportsModel{" +
                "userId=" + userId +
                ", eiin=" + eiin +
                ", classId=" + classId +
                ", subjectId=" + subjectId +
                ", ratings='" + ratings + '\'' +
                ", questions='" + questions + '\'' +
                ", averageRatings=" + averageRatings +
                ", imageString='" + imageString + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", submitTime=" + submitTime +
                ", contentType=" + contentType +
                ", numberOfStudents=" + numberOfStudents +
                ", officer_name=" + officer_name +
                '}';
    }
}
