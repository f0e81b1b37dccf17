/*
 * Adapts notes to DayListAdapter. Each day's notes are shown by a NotesAdapter, server calls use
 * the contract.note model and the note's id, and taps and deletes go to the NotesInterface.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.widget.ListAdapter;

import com.sysalia.volxfastscrollsample.InterfaceClasses.NotesInterface;

import java.util.ArrayList;

/**
 * The notes of a contract by day; a tap or a delete goes to the NotesInterface.
 */
public class NewNoteAdapter extends DayListAdapter<NoteModel> {
    private NotesInterface mListener;

    public NewNoteAdapter(Context context, ArrayList<String> datelist, ArrayList<ArrayList<NoteModel>> List, NotesInterface notesInterface) {
        super(context, datelist, List);
        this.mListener = notesInterface;
    }

    @Override
    ListAdapter entriesAdapter(ArrayList<NoteModel> entries) {
        // Unlike the goods and purchase row adapters, it takes the context first and gets no
        // server settings.
        return new NotesAdapter(context, entries);
    }

    @Override
    String model() {
        return "contract.note";
    }

    @Override
    String idOf(NoteModel entry) {
        return entry.getId();
    }

    @Override
    void report(NoteModel entry, boolean deleted) {
        // The listener may be null, in which case the event is dropped.
        if (mListener != null) {
            mListener.onNotesData(entry, deleted);
        }
    }
}
