/*
 * Adapts goods entries to DayListAdapter. Each day's entries are shown by a Goodsadapter, and
 * server calls use the goods.timesheet model and the entry's id. Taps and deletes are passed to
 * the GoodsInterface.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.widget.ListAdapter;

import com.sysalia.volxfastscrollsample.InterfaceClasses.GoodsInterface;

import java.util.ArrayList;

/**
 * The goods of a contract by day; a tap or a delete goes to the GoodsInterface.
 */
public class NewGoodsAdapter extends DayListAdapter<Goodsmodel> {
    private GoodsInterface mListener;

    public NewGoodsAdapter(Context context, ArrayList<String> datelist, ArrayList<ArrayList<Goodsmodel>> List, GoodsInterface goodsInterface) {
        super(context, datelist, List);
        this.mListener = goodsInterface;
    }

    @Override
    ListAdapter entriesAdapter(ArrayList<Goodsmodel> entries) {
        // emailurl, token and db are not declared here; they come from DayListAdapter.
        return new Goodsadapter(entries, context, emailurl, token, db);
    }

    @Override
    String model() {
        return "goods.timesheet";
    }

    @Override
    String idOf(Goodsmodel entry) {
        return entry.getId();
    }

    @Override
    void report(Goodsmodel entry, boolean deleted) {
        // The listener may be null, in which case the event is dropped.
        if (mListener != null) {
            mListener.onGoodsData(entry, deleted);
        }
    }
}
