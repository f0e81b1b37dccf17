/*
 * Plain holder for one goods entry. GoodsActivity builds it with Gson from each server entry, so
 * field names must match the JSON keys exactly. NewGoodsAdapter and Goodsadapter read it through
 * the getters. Every value is a String except is_read.
 */
package com.sysalia.volxfastscrollsample;

public class Goodsmodel {
    private String qty;
    private String id;
    private String description;
    /**
     * A boxed Boolean, so an entry without the key stays null and stays distinct from false.
     * Goodsadapter borders only an explicit false.
     */
    Boolean is_read;
    private String user_initials;
    private String create_date;
    /**
     * user_initials is not a constructor parameter. Objects built through this constructor hold
     * null there until setUser_initials is called.
     */
    public Goodsmodel(String qty, String id, String description, Boolean is_read, String create_date) {
        this.qty = qty;
        this.id = id;
        this.description = description;
        this.is_read = is_read;
        this.create_date = create_date;

    }


    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    public String getUser_initials() {
        return user_initials;
    }

    public void setUser_initials(String user_initials) {
        this.user_initials = user_initials;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

}
