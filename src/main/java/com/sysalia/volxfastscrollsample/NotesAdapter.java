/*
 * Builds each row by inflating a new copy of the goods row layout and filling it from the note at
 * that index in note_list, which is the same list handed to ArrayAdapter.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The notes of one day, one row each, in the goods row layout with the quantity left empty.
 * Unread notes get a black border.
 */
public class NotesAdapter extends ArrayAdapter<NoteModel> {
    private List<NoteModel> note_list;
    private Context mCtx;

    public NotesAdapter(Context mCtx, List<NoteModel> note_list) {
        super(mCtx, R.layout.goods_item_adapter, note_list);
        this.mCtx = mCtx;
        this.note_list = note_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row. That is also why read
        // notes need no reset of the border. With a null parent, the layout's root layout
        // parameters are not applied.
        View listViewItem = LayoutInflater.from(mCtx).inflate(R.layout.goods_item_adapter, null, true);
        TextView tvinitials = (TextView) listViewItem.findViewById(R.id.tvinitials);
        TextView itemdescription = (TextView) listViewItem.findViewById(R.id.itemdescription);
        LinearLayout llgoodsview = (LinearLayout) listViewItem.findViewById(R.id.llgoodsview);
        NoteModel note = note_list.get(position);
        // getIs_read returns a Boolean, so a note whose is_read is missing is null here and
        // unboxing it throws.
        if (!note.getIs_read()) {
            llgoodsview.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
        }
        // The layout's quantity view is never set, which leaves it as inflated.
        tvinitials.setText(note.getUser_initials());
        itemdescription.setText(note.getName());
        return listViewItem;
    }
}
