/*
 * Single-method callback that hands over one Attachementgridmodel item with a Boolean isClicked
 * flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

import com.sysalia.volxfastscrollsample.Attachementgridmodel;

public interface AttachmentInterface {
    void onAttachmentData(Attachementgridmodel item, Boolean isClicked);
}
