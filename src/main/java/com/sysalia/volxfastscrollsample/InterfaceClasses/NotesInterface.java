/*
 * Single-method callback that hands over one NoteModel item with a Boolean isClicked flag.
 */
package com.sysalia.volxfastscrollsample.InterfaceClasses;

import com.sysalia.volxfastscrollsample.NoteModel;

public interface NotesInterface {
    void onNotesData(NoteModel item, Boolean isClicked);
}
