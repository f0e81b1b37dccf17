/*
 * Single-method callback that hands over one TimeSheetModel item with a Boolean isClicked flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

import com.sysalia.volxfastscrollsample.TimeSheetModel;

public interface TimeSheetInterface {
    void onTimeData(TimeSheetModel item, Boolean isClicked);
}
