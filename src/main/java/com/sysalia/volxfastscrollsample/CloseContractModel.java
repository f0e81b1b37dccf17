package com.sysalia.volxfastscrollsample;

import java.io.Serializable;

/**
 * A closed contract as listed by CloseContractActivity.
 */
public class CloseContractModel implements Serializable {
    private String id, name, state, customer_name;

    public CloseContractModel(String id, String name, String state, String customer_name) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.customer_name = customer_name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getCustomer_name() {
        return customer_name;
    }
}
