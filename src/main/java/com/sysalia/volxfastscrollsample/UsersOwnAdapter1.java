/*
 * Shows contract names in a searchable RecyclerView and sends per-contract requests to the server
 * stored as emailurl. Tapping a name opens ParticularContractActivity with that row's name,
 * contract and partner detail. An unread contract is first marked read on the server and opens
 * only when the reply's status is "1". Long-pressing the name asks to confirm a delete, and the
 * CallbackCalendar is told when the server confirms it. The filter builds new lists from the
 * constructor's lists off the main thread, and publishResults swaps all three in together.
 */
package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysalia.volxfastscroll.IVolxAdapter;
import com.sysalia.volxfastscrollsample.InterfaceClasses.CallbackCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds three parallel lists by position: mDataset for text, contract_list for read state and id,
 * partner_detailList for details passed on open. All must line up by index.
 */
public class UsersOwnAdapter1 extends RecyclerView.Adapter<UsersOwnAdapter1.ViewHolder> implements IVolxAdapter, Filterable {
    /**
     * all_names, all_contracts and all_partners hold the constructor's lists and are the source of
     * every filter pass.
     */
    private List<UserModel1> mDataset, all_names;
    private List<ContractModel> contract_list, all_contracts;
    /**
     * Filtered along with contract_list. It is indexed by the same position as the other two lists.
     */
    private List<Partner_detail> partner_detailList, all_partners;
    /**
     * Used for preferences, resources, dialogs, toasts and starting the detail screen.
     */
    private Context mCtx;
    /**
     * Its onClick runs only after the server answers a delete with status "1".
     */
    CallbackCalendar callback;
    SharedPreferences tokendata;
    /**
     * Server base address, session token and database name, read once in the constructor. db is
     * sent only with the mark-read request.
     */
    String emailurl, token, db;
    @Override
    public List<Object> getList() {
        // Returns a new ArrayList holding the current, possibly filtered, names, so changes made
        // by the caller don't reach mDataset.
        return new ArrayList<>(mDataset);
    }

    public UsersOwnAdapter1(List<UserModel1> myDataset, Context mCtx, List<ContractModel> contract_list,
                            List<Partner_detail> partner_detailList, CallbackCalendar callback) {
        this.mDataset = myDataset;
        this.contract_list = contract_list;
        this.mCtx = mCtx;
        // The all_ fields are the same list objects as the working lists, not copies. Filtering
        // never edits them; it only replaces the working lists.
        this.all_names = myDataset;
        this.all_contracts = contract_list;
        this.partner_detailList = partner_detailList;
        this.all_partners = partner_detailList;
        this.callback = callback;
        tokendata = mCtx.getSharedPreferences("Login", Context.MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        RelativeLayout rritemview1;

        /**
         * Looks both views up once per inflated row, so binding only sets their contents.
         */
        public ViewHolder(View v) {
            super(v);
            txt = (TextView) v.findViewById(R.id.txt);
            rritemview1 = (RelativeLayout) v.findViewById(R.id.rritemview1);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UsersOwnAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main1, parent,
                false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final UsersOwnAdapter1.ViewHolder holder, final int position) {
        // Text comes from mDataset. The border, and later the id, come from contract_list at the
        // same position.
        holder.txt.setText(mDataset.get(position).getName());
        // Unread contracts get the black border.
        if (!contract_list.get(position).getIs_read()) {
            holder.rritemview1.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
        } else {
            // Holders are recycled, so the background is cleared here; otherwise a read row could
            // keep an earlier row's border.
            holder.rritemview1.setBackgroundDrawable(null);
        }
        holder.txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A read contract opens at once. Otherwise it is marked read on the server first
                // and opened only on success.
                if (contract_list.get(position).getIs_read()) {
                    Intent intent = new Intent(mCtx, ParticularContractActivity.class);
                    // key1 is the position in the current, possibly filtered, list, not in the
                    // constructor's list.
                    intent.putExtra("key1", position);
                    intent.putExtra("json1", (Serializable) mDataset.get(position));
                    intent.putExtra("contractmodel", (Serializable) contract_list.get(position));
                    // Every model is cast to Serializable, so each of these classes must implement
                    // it, or a ClassCastException is thrown on tap.
                    intent.putExtra("partner_detail", (Serializable) partner_detailList.get(position));
                    // NEW_TASK lets startActivity work even when mCtx is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(intent);
                } else {
                    // The local read flag is not changed here, so the border stays until the list
                    // is rebound with new data.
                    CallRead(contract_list.get(position).id, position);
                }
            }
        });
        // Delete is on a long-press of the name. Returning true consumes the long-press, so no
        // normal click follows it.
        holder.txt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // taken when the dialog opens, as a filter may change the list meanwhile
                final String contract_id = contract_list.get(position).getId();
                new AlertDialog.Builder(mCtx)
                        .setTitle(R.string.delete_title)
                        .setMessage(R.string.delete_msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Runs only on the positive button. The negative button
                                        // has no listener and just closes the dialog.
                                        deletecontract(contract_id);
                                    }
                                })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                return true;
            }
        });
    }

    /**
     * Marks one contract read on the server and, on success, opens it with the same extras as a
     * tap on a read contract. position indexes the lists as they are when the reply arrives.
     */
    private void CallRead(final String contractid, final int position) {
        // The update values {"is_read": '1'} are Uri.encode'd so their braces, quotes and colon
        // survive in the query string; contractid, db and token are appended as they are.
        String read_contract_url = emailurl + "/api/account.analytic.account/update/" + contractid + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        // the token is kept out of the log
        Log.i("read_contract_url", emailurl + "/api/account.analytic.account/update/" + contractid);
        // Volley delivers both listeners on the main thread, so they can show toasts and start the
        // activity directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, read_contract_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("req_read_contract", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only status "1" opens the contract. Any other value shows the
                            // server's "message", and a malformed reply a failed request.
                            if (obj.getString("status").equals("1")) {
                                Intent intent = new Intent(mCtx, ParticularContractActivity.class);
                                intent.putExtra("key1", position);
                                intent.putExtra("json1", (Serializable) mDataset.get(position));
                                intent.putExtra("contractmodel", (Serializable) contract_list.get(position));
                                intent.putExtra("partner_detail", (Serializable) partner_detailList.get(position));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mCtx.startActivity(intent);
                            } else {
                                Toast.makeText(mCtx, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mCtx, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes land here and show only the generic
                // failure toast.
                Toast.makeText(mCtx, R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        });
        // Each call builds its own queue instead of sharing one across requests.
        RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes one contract by id with a POST that carries the token in the query string. The local
     * lists are left as they are, so refreshing them is left to the callback.
     */
    private void deletecontract(String contract_id) {
        String delete_contract_url = emailurl + "/api/account.analytic.account/unlink/" + contract_id +
                "?token=" + token;
        // the token is kept out of the log
        Log.i("delete_contract_url", emailurl + "/api/account.analytic.account/unlink/" + contract_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, delete_contract_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("req_delete_contract", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only status "1" reaches the callback. Any other status, or a reply
                            // that isn't JSON, just prints a stack trace and shows no toast.
                            if (obj.getString("status").equals("1")) {
                                callback.onClick();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mCtx, R.string.request_failed, Toast.LENGTH_SHORT).show();

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public int getItemCount() {
        // Counts only mDataset. The other two lists are read at the same positions but are never
        // checked against this size.
        return mDataset.size();
    }

    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call. Its results replace all three working lists until the
        // next filter pass.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a plain substring test on lower-cased names. For example, the query
                // "co" keeps "Cobalt" and "Deco" but not "Delta".
                String charString = charSequence.toString();
                // This runs off the main thread, so the lists are only built here and
                // publishResults puts them in place.
                List<UserModel1> users;
                List<ContractModel> contracts;
                List<Partner_detail> partners;
                // An empty query restores the constructor's own list objects, not copies.
                if (charString.isEmpty()) {
                    users = all_names;
                    contracts = all_contracts;
                    partners = all_partners;
                } else {
                    ArrayList<UserModel1> filteredList = new ArrayList<>();
                    ArrayList<ContractModel> filtered_list = new ArrayList<>();
                    ArrayList<Partner_detail> filtered_partners = new ArrayList<>();
                    // Contracts and partner details are filtered in one pass: each matching
                    // contract takes the partner at its own index in all_contracts, so the two
                    // stay paired.
                    for (ContractModel row : all_contracts) {

                        // case-insensitive name match
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filtered_list.add(row);
                            // The for-each loop keeps no counter, so the row's index is looked up
                            // again in all_contracts to find its partner.
                            filtered_partners.add(all_partners.get(all_contracts.indexOf(row)));
                        }
                    }
                    // Names are matched in a pass of their own against UserModel1.getName(), using
                    // the same test.
                    for (UserModel1 row : all_names) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    users = filteredList;
                    contracts = filtered_list;
                    partners = filtered_partners;
                }
                FilterResults filterResults = new FilterResults();
                // FilterResults has a single values field, so all three lists travel in one array:
                // index 0 holds the names, 1 the contracts and 2 the partners.
                filterResults.values = new Object[]{users, contracts, partners};
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Object[] lists = (Object[]) filterResults.values;
                // The unchecked casts rely on the array layout set in performFiltering.
                mDataset = (List<UserModel1>) lists[0];
                contract_list = (List<ContractModel>) lists[1];
                partner_detailList = (List<Partner_detail>) lists[2];
                // Redraws every row, since the length and order of all three lists may have
                // changed.
                notifyDataSetChanged();
            }
        };
    }
}
