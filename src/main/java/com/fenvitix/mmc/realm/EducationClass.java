/*
 * Keeps one subject row in the local database, unique by id through the primary-key annotation,
 * with the type and level ids it is filtered by.
 */
package com.fenvitix.mmc.realm;

import io.realm.annotations.PrimaryKey;

/**
 * Stored copy of a subject of a class (model.ClassEntry) in the local database.
 */
public class EducationClass {
    @PrimaryKey
    private int id;
    private String name;
    private int class_id;
    private int education_type_id;
    private int education_level_id;

    /**
     * Sets all five columns in one call; with no setters, a row is changed only by building a new
     * object with the same id.
     */
    public EducationClass(int id, String name, int class_id, int education_type_id, int education_level_id) {
        this.id = id;
        this.name = name;
        this.class_id = class_id;
        this.education_type_id = education_type_id;
        this.education_level_id = education_level_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getEducation_type_id() {
        return education_type_id;
    }

    public int getEducation_level_id() {
        return education_level_id;
    }
}
