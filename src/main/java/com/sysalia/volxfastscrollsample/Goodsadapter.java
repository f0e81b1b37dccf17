/*
 * Renders each Goodsmodel as a list row showing its quantity, user initials and description. Rows
 * whose is_read is explicitly false get a black border. getView inflates a new row on every call
 * and does not reuse convertView, so each row starts from the layout's default background. The
 * constructor stores emailurl, token and db, but getView does not read them.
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

public class Goodsadapter extends ArrayAdapter<Goodsmodel> {
    String emailurl;
    String token;
    String db;
    private List<Goodsmodel> goods_list;
    private Context mCtx;
    String id;

    public Goodsadapter(List<Goodsmodel> goods_list, Context mCtx, String emailurl, String token, String db) {
        super(mCtx, R.layout.goods_item_adapter, goods_list);
        this.goods_list = goods_list;
        this.mCtx = mCtx;
        this.emailurl = emailurl;
        this.token = token;
        this.db = db;

    }

    int postionitem;

    //this will return the ListView Item as a View
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);

        // getIs_read() is null when the entry has no is_read key; such an entry gets no border.
        Goodsmodel goods = goods_list.get(position);
        // A null root makes the attachToRoot flag have no effect, so the inflated row is returned
        // detached.
        View listViewItem = inflater.inflate(R.layout.goods_item_adapter, null, true);

        TextView itemdescription, itemqty, user_initials;

        user_initials = listViewItem.findViewById(R.id.tvinitials);
        itemqty = listViewItem.findViewById(R.id.itemqty);

        itemdescription = listViewItem.findViewById(R.id.itemdescription);

        LinearLayout llgoodsview = listViewItem.findViewById(R.id.llgoodsview);

        itemqty.setText(goods.getQty());
        user_initials.setText(goods.getUser_initials());
        // unread items get a black border
        if (Boolean.FALSE.equals(goods.getIs_read())) {
            // There is no else branch. Because every row is freshly inflated, a border drawn for
            // one entry never stays on a recycled row.
            llgoodsview.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
        }

        itemdescription.setText(goods.getDescription());

        return listViewItem;
    }


}
