/*
 * Holds a single user_id_timesheet string, set by the constructor or the setter and read back
 * through the getter, with no other logic.
 */
package com.sysalia.volxfastscrollsample;

public class checkemploymodal {
    String user_id_timesheet;

    public checkemploymodal(String user_id_timesheet) {
        this.user_id_timesheet = user_id_timesheet;
    }

    public String getUser_id_timesheet() {
        return user_id_timesheet;
    }

    public void setUser_id_timesheet(String user_id_timesheet) {
        this.user_id_timesheet = user_id_timesheet;
    }
}
