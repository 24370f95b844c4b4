/*
 * Gson fills these private fields by reflection from the JSON reply, so they need no setters; the
 * JSON key performance_date lands in performanceDate through the annotation.
 */
package com.fenvitix.mmc.model2;

import com.google.gson.annotations.SerializedName;

/**
 * The daily_report answer: the day's message for the user's institute and the date it covers.
 */
public class PerformanceResponse {
    private boolean error;
    private String message;

    @SerializedName("performance_date")
    private String performanceDate;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getPerformanceDate() {
        return performanceDate;
    }
}
