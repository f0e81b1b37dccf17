/*
 * Single-method callback that receives a menuId string and a Boolean markedRead flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

public interface OnDeleteListener {
    void onDelete(String menuId, Boolean markedRead);
}
