/*
 * Holds one class record as plain mutable data: a key, an id, a display name, and the ids of its
 * class, education type and education level. It can be built empty and filled through setters, or
 * filled at once through the six-argument constructor. Nothing here checks or links the values.
 */
package com.fenvitix.mmc.model;

public class ClassEntry {
    private int key;
    private int id;
    private String name;
    private int class_id;
    private int education_type_id;
    private int education_level_id;

    /**
     * Leaves every int at 0 and name null until the setters run.
     */
    public ClassEntry() {
    }

    public int getClass_id() {
        return class_id;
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

    public void setClass_id(int class_id) {
        this.class_id = class_id;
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

    public ClassEntry(int key, int id, String name, int class_id, int education_type_id, int education_level_id) {
        this.key = key;
        this.id = id;
        this.name = name;
        this.class_id = class_id;
        this.education_type_id = education_type_id;
        this.education_level_id = education_level_id;
    }
}
