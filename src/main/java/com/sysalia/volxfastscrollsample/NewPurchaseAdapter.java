package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysalia.volxfastscrollsample.InterfaceClasses.PurchaseInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per day: the date from datelist and, in an inner list, the purchase lines of MainList at
 * the same position. A tap reports the line with false. A long press starts multiple selection;
 * its delete removes the selected lines and reports null with true.
 */
public class NewPurchaseAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> datelist;
    ArrayList<ArrayList<PurchaseModel>> MainList;
    private PurchaseInterface mListener;
    String emailurl, token, db;

    public NewPurchaseAdapter(Context context, ArrayList<String> datelist, ArrayList<ArrayList<PurchaseModel>> List, PurchaseInterface purchaseInterface) {
        this.context = context;
        this.datelist = datelist;
        this.MainList = List;
        this.mListener = purchaseInterface;
        SharedPreferences tokendata = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
    }

    @Override
    public int getCount() {
        return MainList.size();
    }

    @Override
    public Object getItem(int position) {
        return MainList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listViewItem = LayoutInflater.from(context).inflate(R.layout.list_item, null, true);
        TextView tvdate = (TextView) listViewItem.findViewById(R.id.tvdate);
        final ListView listView_item = (ListView) listViewItem.findViewById(R.id.lvitemtimeshhet);
        listViewItem.findViewById(R.id.lltimeview).setVisibility(View.VISIBLE);
        tvdate.setText(datelist.get(position));

        final PurchaseListAdapter adapter = new PurchaseListAdapter(context, R.layout.goods_item_adapter, MainList.get(position), emailurl, token, db);
        listView_item.setAdapter(adapter);
        NewGoodsAdapter.setListViewHeightBasedOnChildren(listView_item);
        listView_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onPurchaseData((PurchaseModel) parent.getAdapter().getItem(position), false);
                }
            }
        });

        listView_item.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_item.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.multiple_delete, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.delete_desc);
                        builder.setNegativeButton(R.string.NO, null);
                        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Highest position first, so each removal shifts only positions
                                // already read.
                                SparseBooleanArray selected = adapter.getSelectedIds();
                                ArrayList<String> purchaseid_list = new ArrayList<>();
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        PurchaseModel selecteditem = adapter.getItem(selected.keyAt(i));
                                        adapter.remove(selecteditem);
                                        purchaseid_list.add(selecteditem.getId());
                                    }
                                }
                                // One id goes in the path, several in unlink_ids as "[12,7]".
                                String delete_url;
                                if (purchaseid_list.size() == 1) {
                                    delete_url = emailurl + "/api/purchase.line.zclick/unlink/" + purchaseid_list.get(0) + "?db=" + db + "&token=" + token;
                                } else {
                                    delete_url = emailurl + "/api/purchase.line.zclick/unlink?token=" + token + "&db=" + db + "&unlink_ids=" + purchaseid_list.toString().replace(" ", "");
                                }
                                Delete_Purchase(delete_url);
                                mode.finish();
                                selected.clear();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.drawable.questionicon);
                        alert.setTitle(R.string.confirm);
                        alert.show();
                        return true;
                    case R.id.selectAll:
                        // Covers only this day's lines.
                        final int checkedCount = MainList.get(position).size();
                        adapter.removeSelection();
                        for (int i = 0; i < checkedCount; i++) {
                            listView_item.setItemChecked(i, true);
                        }
                        mode.setTitle(checkedCount + "  Selected");
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(listView_item.getCheckedItemCount() + "  Selected");
                adapter.toggleSelection(position);
            }
        });
        return listViewItem;
    }

    private void Delete_Purchase(String delete_url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("purchase_delete_response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                if (mListener != null) {
                                    mListener.onPurchaseData(null, true);
                                }
                            } else {
                                Toast.makeText(context, obj.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }
}
