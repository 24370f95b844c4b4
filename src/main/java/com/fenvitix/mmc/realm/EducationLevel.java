/*
 * Keeps one class row in the local database, unique by id through the primary-key annotation, with
 * the education type and level ids used to filter it.
 */
package com.fenvitix.mmc.realm;

import io.realm.annotations.PrimaryKey;

/**
 * Stored copy of a class (model.EducationLevel) in the local database.
 */
public class EducationLevel {
    @PrimaryKey
    private int id;
    private String name;
    private int education_type_id;
    private int education_level_id;

    /**
     * All four values come in together and no setters follow, so a row is changed only by building
     * a new object.
     */
    public EducationLevel(int id, String name, int education_type_id, int education_level_id) {
        this.id = id;
        this.name = name;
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
