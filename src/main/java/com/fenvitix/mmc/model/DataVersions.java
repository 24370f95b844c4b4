/*
 * Holds four long version numbers, one each for class, level, subject and type data, with plain
 * getters and setters. All start at 0, and nothing here compares them or decides when data is
 * stale.
 */
package com.fenvitix.mmc.model;

public class DataVersions {

    private long classVersion;
    private long levelVersion;
    private long subjectVersion;
    private long typeVersion;


    public long getClassVersion() {
        return classVersion;
    }

    public long getLevelVersion() {
        return levelVersion;
    }

    public long getSubjectVersion() {
        return subjectVersion;
    }

    public long getTypeVersion() {
        return typeVersion;
    }

    public void setClassVersion(long classVersion) {
        this.classVersion = classVersion;
    }

    public void setLevelVersion(long levelVersion) {
        this.levelVersion = levelVersion;
    }

    public void setSubjectVersion(long subjectVersion) {
        this.subjectVersion = subjectVersion;
    }

    public void setTypeVersion(long typeVersion) {
        this.typeVersion = typeVersion;
    }
}
