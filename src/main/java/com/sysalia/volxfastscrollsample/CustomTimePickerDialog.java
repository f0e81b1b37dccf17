package com.sysalia.volxfastscrollsample;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose minutes go in steps of TIME_PICKER_INTERVAL: the picked minute is
 * rounded down to the step before the listener gets it.
 */
public class CustomTimePickerDialog extends TimePickerDialog {
    public static final int TIME_PICKER_INTERVAL = 15;

    public CustomTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                listener.onTimeSet(view, hour, getRoundedMinute(minute));
            }
        }, hourOfDay, getRoundedMinute(minute), is24HourView);
    }

    /**
     * Rounds down to the step and wraps into the hour, e.g. 44 gives 30 and 80 gives 15.
     */
    public static int getRoundedMinute(int minute) {
        return (minute / TIME_PICKER_INTERVAL * TIME_PICKER_INTERVAL) % 60;
    }
}
