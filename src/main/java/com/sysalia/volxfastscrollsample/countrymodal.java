/*
 * Holds two strings, zro and one. The constructor sets both together, and each can then be read or
 * replaced on its own through its getter and setter.
 */
package com.sysalia.volxfastscrollsample;

public class countrymodal {
    String zro;
    String one;

    public countrymodal(String zro, String one) {
        this.zro = zro;
        this.one = one;
    }

    public String getZro() {
        return zro;
    }

    public void setZro(String zro) {
        this.zro = zro;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }
}
