/*
 * Holds a note's text and id as two strings, set in the constructor and exposed through plain
 * getters and setters.
 */
package com.sysalia.volxfastscrollsample;

public class Notesmodel {
    String contract_notes;
    String id;

    public Notesmodel(String contract_notes, String id) {
        this.contract_notes = contract_notes;
        this.id = id;
    }

    public String getContract_notes() {
        return contract_notes;
    }

    public void setContract_notes(String contract_notes) {
        this.contract_notes = contract_notes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
