package com.sysalia.volxfastscrollsample;

import java.io.Serializable;

/**
 * The customer of a contract, filled by Gson from the partner object the contract search nests.
 * Field names are the keys of that object.
 */
public class Partner_detail implements Serializable {
    private String id, name, email, phone, mobile, street, street2, city, zip, partner_latitude, partner_longitude;

    public Partner_detail(String id, String name, String email, String phone, String mobile, String street,
                          String street2, String city, String zip, String partner_latitude, String partner_longitude) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.mobile = mobile;
        this.street = street;
        this.street2 = street2;
        this.city = city;
        this.zip = zip;
        this.partner_latitude = partner_latitude;
        this.partner_longitude = partner_longitude;
    }

    public String getName() {
        return name;
    }
}
