/*
 * Shows a searchable list of contact names in a RecyclerView and sends per-contact requests to the
 * server stored as emailurl. Binding reads two lists at the same position: mDataset gives the
 * shown name, and contactmodel gives the read flag and the id. Tapping a read name acts at once.
 * Tapping an unread one first sends a mark-read request and acts only when the reply's status is
 * "1". Tapping the row asks to confirm a delete, and the CallbackCalendar is told when the server
 * confirms it. The filter builds new lists from the constructor's lists off the main thread, and
 * publishResults swaps both lists in together.
 */
package com.sysalia.volxfastscrollsample;

import android.app.Activity;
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
 * Server settings are read once in the constructor. getItemCount follows only mDataset, so
 * contactmodel must have at least as many entries, or binding throws IndexOutOfBoundsException.
 */
public class UsersOwnAdapter extends RecyclerView.Adapter<UsersOwnAdapter.ViewHolder> implements IVolxAdapter, Filterable {
    /**
     * all_users keeps the list given to the constructor. Every filter pass starts from
     * it, never from the current filtered view.
     */
    private List<UserModel> mDataset, all_users;
    /**
     * all_contacts likewise keeps the constructor's contact list as the filter source.
     */
    private List<Contactmodal> contactmodel, all_contacts;
    /**
     * Used for preferences, resources, dialogs, toasts and startActivity, and cast to Activity
     * when fromcontract is true.
     */
    private Context mCtx;
    /**
     * Chooses what opening a read contact does: true stores the pick and goes back, false starts
     * the detail screen.
     */
    private Boolean fromcontract;
    /**
     * Its onClick runs only after the server answers a delete with status "1".
     */
    CallbackCalendar callback;
    SharedPreferences tokendata;
    /**
     * Server base address, session token and database name, put into the request URLs; db is sent
     * only with the mark-read request.
     */
    String emailurl, token, db;

    @Override
    public List<Object> getList() {
        // Returns a new ArrayList holding the current, possibly filtered, users, so changes made
        // by the caller don't reach mDataset.
        return new ArrayList<>(mDataset);
    }

    public UsersOwnAdapter(List<UserModel> myDataset, Context mCtx, List<Contactmodal> contactmodel, Boolean fromcontract, CallbackCalendar callback) {
        this.mDataset = myDataset;
        this.contactmodel = contactmodel;
        this.mCtx = mCtx;
        // all_users and all_contacts are the same list objects as mDataset and contactmodel, not
        // copies. Filtering never edits them; it only replaces mDataset and contactmodel.
        this.all_users = myDataset;
        this.all_contacts = contactmodel;
        this.fromcontract = fromcontract;
        this.callback = callback;
        // The Login preferences are read only here, so later changes to them are not seen by this
        // adapter.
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
        RelativeLayout rrcontactview, rlitem;

        /**
         * Looks the three views up once per inflated row, so onBindViewHolder only sets their
         * contents.
         */
        public ViewHolder(View v) {
            super(v);
            txt = (TextView) v.findViewById(R.id.txt);
            rrcontactview = (RelativeLayout) v.findViewById(R.id.rrcontactview);
            rlitem = (RelativeLayout) v.findViewById(R.id.rlitem);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UsersOwnAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent,
                false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final UsersOwnAdapter.ViewHolder holder, final int position) {
        // Text comes from mDataset and read state from contactmodel at the same index, so both
        // lists must be in the same order for a row to show its own state.
        holder.txt.setText(mDataset.get(position).getName());

        // Unread contacts get the black border. The else branch clears it, so a recycled view
        // doesn't keep the border of an earlier row.
        if (!contactmodel.get(position).is_read) {
            holder.rrcontactview.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
        } else {
            holder.rrcontactview.setBackgroundDrawable(null);
        }
        // Both listeners capture the position given at bind time and index the lists as they are
        // when the tap happens.
        holder.rlitem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is taken when the dialog opens, so a list filtered meanwhile can't change
                // which contact is deleted.
                final String contact_id = contactmodel.get(position).getId();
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
                                        delete_contact(contact_id);
                                    }
                                })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
        holder.txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (contactmodel.get(position).is_read) {
                    // In pick mode, the chosen id and name are written to "MY_PREFS_NAME" and the
                    // screen goes back; mCtx must be an Activity here or the cast throws.
                    if (fromcontract) {
                        SharedPreferences.Editor editor = mCtx.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                        editor.putString("contact_id", contactmodel.get(position).getId());
                        editor.putString("contact_name", contactmodel.get(position).getName());
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the screen resumed by onBackPressed already sees
                        // the new values.
                        editor.apply();
                        ((Activity) mCtx).onBackPressed();
                    } else {
                        // Both models are passed as Serializable extras, so UserModel and
                        // Contactmodal must implement Serializable, or the cast throws
                        // ClassCastException.
                        Intent intent = new Intent(mCtx, ParicularContactActivity.class);
                        intent.putExtra("json", (Serializable) mDataset.get(position));
                        intent.putExtra("contactmodel", (Serializable) contactmodel.get(position));
                        // NEW_TASK lets startActivity work even when mCtx is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mCtx.startActivity(intent);
                    }
                } else {
                    // Nothing opens until the mark-read reply has status "1". The local read flag
                    // is not changed here, so the row keeps its border until the list is rebound
                    // with new data.
                    CallRead(contactmodel.get(position).getId(), position);
                }
            }
        });
    }

    /**
     * Marks one contact read on the server and, on success, runs the same pick-or-open step as a
     * tap on a read contact. position indexes the lists as they are when the reply arrives.
     */
    private void CallRead(final String contactid, final int position) {
        // The update values {"is_read": '1'} are Uri.encode'd so their braces, quotes and colon
        // survive in the query string; contactid, db and token are appended as they are.
        String read_contact_url = emailurl + "/api/res.partner/update/" + contactid + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        // the token is kept out of the log
        Log.i("read_contact_url", emailurl + "/api/res.partner/update/" + contactid);
        // Volley delivers both listeners on the main thread, so they can show toasts and start
        // activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, read_contact_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("req_read_contract", response);
                        try {
                            // A reply without "status" (or without "message" on failure) throws
                            // JSONException, which is shown as a failed request.
                            JSONObject obj = new JSONObject(response);
                            // getString also turns a numeric status into text, so both "1" and 1
                            // in the reply count as success.
                            if (obj.getString("status").equals("1")) {
                                if (fromcontract) {
                                    SharedPreferences.Editor editor = mCtx.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
                                    editor.putString("contact_id", contactmodel.get(position).getId());
                                    editor.putString("contact_name", contactmodel.get(position).getName());
                                    editor.apply();
                                    ((Activity) mCtx).onBackPressed();
                                } else {
                                    Intent intent = new Intent(mCtx, ParicularContactActivity.class);
                                    intent.putExtra("json", (Serializable) mDataset.get(position));
                                    intent.putExtra("contactmodel", (Serializable) contactmodel.get(position));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mCtx.startActivity(intent);
                                }
                            } else {
                                // Any other status shows the server's message as a short toast.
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
     * Deletes one contact by id with a POST whose only parameter, the token, is in the query
     * string. The list is not edited here, so refreshing it is left to the callback.
     */
    private void delete_contact(String contact_id) {
        String delete_contact_url = emailurl + "/api/res.partner/unlink/" + contact_id + "?token=" + token;
        // the token is kept out of the log
        Log.i("delete_contact_url", emailurl + "/api/res.partner/unlink/" + contact_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, delete_contact_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("req_delete_contact", response);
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

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts only mDataset. contactmodel is read at the same positions but is never checked
        // against this size.
        return mDataset.size();
    }

    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call. Its results replace mDataset and contactmodel until
        // the next filter pass.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a plain substring test on lower-cased names. For example, the query
                // "an" keeps "Anna" and "Joan" but not "Bob".
                String charString = charSequence.toString();
                // This runs off the main thread, so the lists are only built here and
                // publishResults puts them in place.
                List<UserModel> users;
                List<Contactmodal> contacts;
                // An empty query restores the constructor's own list objects, not copies.
                if (charString.isEmpty()) {
                    users = all_users;
                    contacts = all_contacts;
                } else {
                    ArrayList<UserModel> filteredList = new ArrayList<>();
                    ArrayList<Contactmodal> filter_contacts = new ArrayList<>();
                    // Contacts and users are filtered in two separate passes with the same test,
                    // so each result keeps the order of its source list.
                    for (Contactmodal row : all_contacts) {

                        // case-insensitive name match
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filter_contacts.add(row);
                        }
                    }
                    for (UserModel row : all_users) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    users = filteredList;
                    contacts = filter_contacts;
                }
                FilterResults filterResults = new FilterResults();
                // FilterResults has a single values field, so both lists travel in one array:
                // index 0 holds the users and index 1 the contacts.
                filterResults.values = new Object[]{users, contacts};
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Object[] lists = (Object[]) filterResults.values;
                // The unchecked casts rely on the array layout set in performFiltering.
                mDataset = (List<UserModel>) lists[0];
                contactmodel = (List<Contactmodal>) lists[1];
                // Redraws every row, since both the length and the order of the lists may have
                // changed.
                notifyDataSetChanged();
            }
        };
    }
}
