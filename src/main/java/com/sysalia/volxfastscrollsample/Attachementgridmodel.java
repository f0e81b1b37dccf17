package com.sysalia.volxfastscrollsample;

/**
 * One ir.attachment of a contract, shown in the attachment grid.
 */
public class Attachementgridmodel {
    String id;
    private String name, type, url;
    private Boolean is_read;

    public Attachementgridmodel(String id, String name, String type, String url, Boolean is_read) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Boolean getIs_read() {
        return is_read;
    }
}
