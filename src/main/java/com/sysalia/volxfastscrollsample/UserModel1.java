/*
 * Serializable name holder; TimeSheetActivity reads it from the "json2" extra for its title.
 */
package com.sysalia.volxfastscrollsample;

import com.sysalia.volxfastscroll.ValueArea;

import java.io.Serializable;

public class UserModel1 implements Serializable {
    @ValueArea
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
