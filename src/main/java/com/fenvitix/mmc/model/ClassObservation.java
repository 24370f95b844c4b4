/*
 * Carries one classroom observation and lets it cross Android component boundaries as a
 * Parcelable. It holds who recorded it, which institute, class and subject, how many students
 * attended, the teacher, a datetime string and an image string. It also holds education type and
 * level, coordinates, a sync status and a class-details id. writeToParcel emits the fifteen fields
 * in one fixed order, and the Parcel constructor reads them back in that same order, so CREATOR
 * can rebuild an object with the same field values on the other side. Two full constructors differ
 * only in whether the row id is given, and toString builds a multi-line summary.
 */
package com.fenvitix.mmc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassObservation implements Parcelable {

    /**
     * Factory the Android framework calls to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ClassObservation> CREATOR = new Parcelable.Creator<ClassObservation>() {
        @Override
        public ClassObservation createFromParcel(Parcel in) {
            return new ClassObservation(in);
        }

        @Override
        public ClassObservation[] newArray(int size) {
            return new ClassObservation[size];
        }
    };
    // private variables
    private int _id;
    private int _user_id;
    private int _institute_id;
    private int _class_id;
    private int _subject_id;
    private int _student_num;
    private String _teacher_name;
    private String _datetime;
    private String _image_string;
    private int _education_type_id;
    private int _education_level_id;
    /**
     * Coordinates are primitive doubles, so an unset location reads as 0.0, 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    private int _sync_status;
    private int class_details_id;

    /**
     * Reads fields in exactly the order writeToParcel writes them: six ints, three strings, two
     * ints, two doubles, two ints. Adding, removing or reordering a field on one side without the
     * other shifts every later read onto the wrong value.
     */
    protected ClassObservation(Parcel in) {
        _id = in.readInt();
        _user_id = in.readInt();
        _institute_id = in.readInt();
        _class_id = in.readInt();
        _subject_id = in.readInt();
        _student_num = in.readInt();
        _teacher_name = in.readString();
        _datetime = in.readString();
        _image_string = in.readString();
        _education_type_id = in.readInt();
        _education_level_id = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        _sync_status = in.readInt();
        class_details_id = in.readInt();
    }

    /**
     * Leaves every numeric field at 0 and every string null; callers fill it through the setters.
     */
    public ClassObservation() {

    }

//Constructor to create Observation with all values as input without ID

    public ClassObservation(int user_id, int institute_id, int class_id, int subject_id, int num_student, String teacher_name, String datetime, String image_string, int education_type_id, int education_level_id, double latitude, double longitude, int sync_status, int class_details_id) {
        // No id parameter here, so _id keeps its default of 0 until setID runs; the other fourteen
        // fields are copied straight from the arguments.
        this._user_id = user_id;
        this._institute_id = institute_id;
        this._class_id = class_id;
        this._subject_id = subject_id;
        this._student_num = num_student;
        this._teacher_name = teacher_name;
        this._datetime = datetime;
        this._image_string = image_string;
        this._education_type_id = education_type_id;
        this._education_level_id = education_level_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this._sync_status = sync_status;
        this.class_details_id = class_details_id;
    }

    /**
     * Same assignments as the constructor above plus _id, so the caller supplies the id together
     * with the fourteen other values.
     */
    public ClassObservation(int id, int user_id, int institute_id, int class_id, int subject_id, int num_student, String teacher_name, String datetime, String image_string, int education_type_id, int education_level_id, double latitude, double longitude, int sync_status, int class_details_id) {
        this._id = id;
        this._user_id = user_id;
        this._institute_id = institute_id;
        this._class_id = class_id;
        this._subject_id = subject_id;
        this._student_num = num_student;
        this._teacher_name = teacher_name;
        this._datetime = datetime;
        this._image_string = image_string;
        this._education_type_id = education_type_id;
        this._education_level_id = education_level_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this._sync_status = sync_status;
        this.class_details_id = class_details_id;
    }

    public int getClassId() {
        return this._class_id;
    }

    public int getClass_details_id() {
        return class_details_id;
    }

    public String getDatetime() {
        return this._datetime;
    }

    public int getEducationLevelId() {
        return this._education_level_id;
    }

    public int getEducationTypeId() {
        return this._education_type_id;
    }

    public int getID() {
        return this._id;
    }

    public String getImageString() {
        return this._image_string;
    }

    public int getInstituteId() {
        return this._institute_id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }


    public int getStudentNum() {
        return this._student_num;
    }

    public int getSubjectId() {
        return this._subject_id;
    }

    public int getSyncStatus() {
        return this._sync_status;
    }

    public String getTeacherName() {
        return this._teacher_name;
    }

    public int getUserID() {
        return this._user_id;
    }

    public void setClassId(int value) {
        this._class_id = value;
    }

    public void setClass_details_id(int value) {
        this.class_details_id = value;
    }

    public void setDatetime(String value) {
        this._datetime = value;
    }

    public void setEducationLevelId(int value) {
        this._education_level_id = value;
    }

    public void setEducationTypeId(int value) {
        this._education_type_id = value;
    }

    public void setID(int value) {
        this._id = value;
    }

    public void setImageString(String value) {
        this._image_string = value;
    }

    public void setInstituteId(int value) {
        this._institute_id = value;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public void setStudentNum(int value) {
        this._student_num = value;
    }

    public void setSubjectId(int value) {
        this._subject_id = value;
    }

    public void setSyncStatus(int value) {
        this._sync_status = value;
    }

    // Setting values to instance variables
    public void setTeacherName(String value) {
        this._teacher_name = value;
    }

    public void setUserID(int value) {
        this._user_id = value;
    }

    @Override
    public String toString() {
        // Builds a newline-separated label and value summary of every field except _id and
        // _image_string. The Datetime, Latitude, Longitude and Sync labels have no space after the
        // colon, so latitude 23.5 prints as "Latitude:23.5". A null teacher name prints as "null".
        String text = "";
        text = "User ID: " + getUserID() +
                "\nInstitute ID: " + getInstituteId() +
                "\nClass ID: " + getClassId() +
                "\nSubject ID: " + getSubjectId() +
                "\nAttended: " + getStudentNum() +
                "\nTeacher: " + getTeacherName() +
                "\nDatetime:" + getDatetime() +
                "\nEducation Type: " + getEducationTypeId() +
                "\nEducation Level: " + getEducationLevelId() +
                "\nLatitude:" + getLatitude() +
                "\nLongitude:" + getLongitude() +
                "\nSync:" + getSyncStatus() +
                "\nClass_details_id: " + getClass_details_id();
        return text;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only ints, doubles and strings, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back. Strings may be null,
        // since writeString accepts null and readString returns it as null.
        dest.writeInt(_id);
        dest.writeInt(_user_id);
        dest.writeInt(_institute_id);
        dest.writeInt(_class_id);
        dest.writeInt(_subject_id);
        dest.writeInt(_student_num);
        dest.writeString(_teacher_name);
        dest.writeString(_datetime);
        dest.writeString(_image_string);
        dest.writeInt(_education_type_id);
        dest.writeInt(_education_level_id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(_sync_status);
        dest.writeInt(class_details_id);
    }
}
