/*
 * Single-method callback that hands over one PurchaseModel item with a Boolean isLongClicked flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

import com.sysalia.volxfastscrollsample.PurchaseModel;

public interface PurchaseInterface {
    void onPurchaseData(PurchaseModel item, Boolean isLongClicked);
}
