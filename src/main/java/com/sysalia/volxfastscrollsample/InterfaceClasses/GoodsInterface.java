/*
 * Single-method callback that hands over one Goodsmodel item with a Boolean isCLicked flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

import com.sysalia.volxfastscrollsample.Goodsmodel;

public interface GoodsInterface {
    void onGoodsData(Goodsmodel item, Boolean isCLicked);
}
