package com.sysalia.volxfastscrollsample;

import java.io.Serializable;

/**
 * One res.partner record as ContactActivity reads it. Every value is the record's field taken as
 * text: an empty field is "false", a many2one is its JSON array text and an unknown coordinate is
 * "0.0".
 */
public class Contactmodal implements Serializable {
    private String id, name, email, phone, mobile, street, street2, city, zip, state_id, country_id,
            partner_latitude, partner_longitude;
    boolean is_read;

    public Contactmodal(String id, String name, String email, String phone, String mobile, String street,
                        String street2, String city, String zip, String state_id, String country_id,
                        String partner_latitude, String partner_longitude, boolean is_read) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.mobile = mobile;
        this.street = street;
        this.street2 = street2;
        this.city = city;
        this.zip = zip;
        this.state_id = state_id;
        this.country_id = country_id;
        this.partner_latitude = partner_latitude;
        this.partner_longitude = partner_longitude;
        this.is_read = is_read;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStreet() {
        return street;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getState_id() {
        return state_id;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getPartner_latitude() {
        return partner_latitude;
    }

    public String getPartner_longitude() {
        return partner_longitude;
    }
}
