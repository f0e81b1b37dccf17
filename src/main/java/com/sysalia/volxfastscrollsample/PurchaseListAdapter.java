/*
 * An ArrayAdapter for purchase lines that inflates a goods_item_adapter row for each model,
 * showing user initials, quantity and name. Rows whose model is not read get a black-border
 * background. It also keeps a SparseBooleanArray of selected positions, which callers change with
 * toggleSelection, selectView and removeSelection and read with getSelectedCount and
 * getSelectedIds. The selection state does not change how getView draws a row.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class PurchaseListAdapter extends ArrayAdapter<PurchaseModel> {

  private List<PurchaseModel> purchase_list;
  private SparseBooleanArray mSelectedItemsIds;
  String emailurl;
  String token;
  String db;
  LayoutInflater inflater;
  private Context mCtx;

  public PurchaseListAdapter( Context mCtx,int resourceId,  List<PurchaseModel> purchase_list, String emailurl,String token,String db) {
    // The same list instance is given to ArrayAdapter and kept here, so changes through either
    // path affect both.
    super(mCtx, resourceId,purchase_list);
    this.purchase_list = purchase_list;
    this.mCtx = mCtx;
    this.emailurl = emailurl;

    this.token = token;
    this.db = db;
    mSelectedItemsIds=new SparseBooleanArray();
    inflater=LayoutInflater.from(mCtx);
  }

  @Override
  public View getView(int position,final View convertView,final  ViewGroup parent) {
    // A new row is inflated on every call and convertView is never reused. Because of that, the
    // default background never has to be restored for read items.
    View listViewItem = LayoutInflater.from(mCtx).inflate(R.layout.goods_item_adapter, null, true);
    TextView tvinitials = (TextView) listViewItem.findViewById(R.id.tvinitials);
    TextView itemqty = (TextView) listViewItem.findViewById(R.id.itemqty);
    TextView itemdescription = (TextView) listViewItem.findViewById(R.id.itemdescription);
    LinearLayout llgoodsview = (LinearLayout) listViewItem.findViewById(R.id.llgoodsview);
    // Only unread models get the border drawable; read models keep the layout's own background.
    if(!purchase_list.get(position).getIs_read()){
      llgoodsview.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
    }
    tvinitials.setText(purchase_list.get(position).getUser_initials());
    itemqty.setText(purchase_list.get(position).getQty());
    itemdescription.setText(purchase_list.get(position).getName());
    return listViewItem;
  }

  @Override
  public void remove(PurchaseModel object) {
    // Removes the object from the shared backing list and redraws; ArrayAdapter's count follows
    // because it holds that same list.
    purchase_list.remove(object);
    this.notifyDataSetChanged();
  }

  public List<PurchaseModel> getMyList() {
    return purchase_list;
  }
  public void toggleSelection(int position){
    // An absent position reads as false, so the first toggle stores true. For example, toggle(3)
    // twice gives a count of 1, then 0.
    selectView(position, !mSelectedItemsIds.get(position));
  }

  //Remove selection after unchecked
  public void removeSelection(){
    // Replaces the array rather than clearing it, so an array returned earlier by getSelectedIds
    // keeps its old entries.
    mSelectedItemsIds=new SparseBooleanArray();
    this.notifyDataSetChanged();
  }

  //Put or delete selected position into SparseBooleanArray
  public void selectView(int position,boolean value) {
    // Only true values are stored, so size() equals the number of selected positions.
    if (value)
      mSelectedItemsIds.put(position, value);
    else
      mSelectedItemsIds.delete(position);

    notifyDataSetChanged();
  }

  //Get total selected count
  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  //Return all selected positions
  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

}
