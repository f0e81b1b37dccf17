/*
 * No-argument single-method callback, so implementers decide what onClick does when invoked.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

public interface CallbackCalendar {
    void onClick();
}
