/*
 * Each getter returns its field unchanged; is_read is a boxed Boolean, so it can stay null when
 * the JSON omits that key, and qty is kept as the String the server sends.
 */
package com.sysalia.volxfastscrollsample;

/**
 * One purchase line, filled by Gson from the server JSON.
 */
public class PurchaseModel {
    private String id;
    private String name;
    private String qty;
    private String user_initials;
    private Boolean is_read;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQty() {
        return qty;
    }

    public String getUser_initials() {
        return user_initials;
    }

    public Boolean getIs_read() {
        return is_read;
    }
}
