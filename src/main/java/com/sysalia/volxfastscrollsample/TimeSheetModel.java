package com.sysalia.volxfastscrollsample;

/**
 * One timesheet entry, filled by Gson from the server JSON. time is "HH:MM:SS" and is read
 * directly by the totals.
 */
public class TimeSheetModel {
    String time;
    private String date;
    private String description;
    private String user_initials;
    private Boolean is_read;
    private String id;

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getUser_initials() {
        return user_initials;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public String getId() {
        return id;
    }
}
