package com.sysalia.volxfastscrollsample;

import java.io.Serializable;

/**
 * One contract row: its id, name and read state (getIs_read). The other six values are only kept.
 */
public class ContractModel implements Serializable {
    String id;
    private String name, value1, value2, value3;
    private Boolean is_read, flag2, flag3, flag4;

    public ContractModel(String id, String name, Boolean is_read, Boolean flag2, Boolean flag3, Boolean flag4,
                         String value1, String value2, String value3) {
        this.id = id;
        this.name = name;
        this.is_read = is_read;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getIs_read() {
        return is_read;
    }
}
