package com.sysalia.volxfastscrollsample;

import java.io.Serializable;

/**
 * One contract note, filled by Gson from the server JSON. Serializable so it can be passed to
 * NotesActivity as the "noteitem" extra.
 */
public class NoteModel implements Serializable {
    private String id;
    private String name;
    private String user_initials;
    private Boolean is_read;
    private String create_date;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUser_initials() {
        return user_initials;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public String getCreate_date() {
        return create_date;
    }
}
