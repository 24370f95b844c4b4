/*
 * Holds one education level record as plain mutable data: a key, an id, a name and the ids of its
 * education type and level. It offers three constructors that fill different subsets of these
 * fields.
 */
package com.fenvitix.mmc.model;

public class EducationLevel {
    private int key;
    private int id;
    private String name;
    private int education_type_id;
    private int education_level_id;

    /**
     * Leaves all ints at 0 and name null.
     */
    public EducationLevel() {
    }
    public int getEducation_level_id() {
        return education_level_id;
    }

    public int getEducation_type_id() {
        return education_type_id;
    }

    public int getId() {
        return id;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setEducation_level_id(int education_level_id) {
        this.education_level_id = education_level_id;
    }

    public void setEducation_type_id(int education_type_id) {
        this.education_type_id = education_type_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets all five fields, including key.
     */
    public EducationLevel(int key, int id, String name, int education_type_id, int education_level_id) {
        this.key = key;
        this.id = id;
        this.name = name;
        this.education_type_id = education_type_id;
        this.education_level_id = education_level_id;
    }
    /**
     * Omits key, so it stays 0; use the five-argument form or setKey when the key matters.
     */
    public EducationLevel(int id, String name, int education_type_id, int education_level_id) {
        this.id = id;
        this.name = name;
        this.education_type_id = education_type_id;
        this.education_level_id = education_level_id;
    }
}
