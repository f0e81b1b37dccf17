/*
 * Serializable holder for a single name, whose field carries the ValueArea annotation.
 */
package com.sysalia.volxfastscrollsample;

import com.sysalia.volxfastscroll.ValueArea;

import java.io.Serializable;

public class UserModel  implements Serializable{
    @ValueArea
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
