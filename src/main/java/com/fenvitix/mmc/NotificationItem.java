/*
 * Holds one notification's date and message; Gson fills the fields through the no-argument
 * constructor when the saved list is read.
 */
package com.fenvitix.mmc;

public class NotificationItem {
    private String date, message;

    public NotificationItem() {

    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public NotificationItem(String date, String message) {
        this.date = date;
        this.message = message;
    }
}
