/*
 * Shows one row per day, each with a date header, the day's total worked time and a nested list of
 * that day's timesheet entries. Server address, token and database are read once from the "Login"
 * preferences and used to build delete requests. Tapping an entry hands it to the
 * TimeSheetInterface listener. A long press opens a contextual bar with delete and select-all
 * actions. Deleting removes the selected entries from the nested list, sends one GET request and,
 * on status "1", calls the listener with a null entry and true. datelist and MainList are read
 * with the same position, so they must line up index for index.
 */
package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysalia.volxfastscrollsample.InterfaceClasses.TimeSheetInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTimeSheetAdapter extends BaseAdapter {
    Context context;
    /**
     * Date strings, one per row, read at the same index as MainList; the Spanish branch expects
     * them as "yyyy-MM-dd".
     */
    ArrayList < String > datelist;
     /**
      * One inner list of entries per row; getCount uses its size, so datelist must be at least
      * this long.
      */
     ArrayList<ArrayList < TimeSheetModel >> MainList;
    private TimeSheetInterface mListener;
    /**
     * Read from the "Login" preferences; a missing key becomes an empty string.
     */
    String emailurl,token,db;
    /**
     * One dialog shared by every delete request; it is not cancelable, so only the request
     * callbacks close it.
     */
    private ProgressDialog pDialog;



    public NewTimeSheetAdapter(Context context,ArrayList < String > datelist, ArrayList<ArrayList < TimeSheetModel >> List, TimeSheetInterface timesheetInterface) {
        this.context = context;
        this.datelist = datelist;
        this.MainList = List;
        this.mListener = timesheetInterface;
        SharedPreferences tokendata = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        pDialog = new ProgressDialog(context);

        pDialog.setMessage(context.getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);



    }

    @Override
    public int getCount() {
        // The row count comes from MainList, not from datelist.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so each call also
        // builds a fresh nested adapter and fresh listeners.
        View listViewItem = LayoutInflater.from(context).inflate(R.layout.list_item, null, true);
        TextView tvdate=(TextView)listViewItem.findViewById(R.id.tvdate);
        LinearLayout lltimeview=(LinearLayout) listViewItem.findViewById(R.id.lltimeview);
        TextView tvtotaltime=(TextView)listViewItem.findViewById(R.id.tvtotaltime);
        final ListView listView_item = (ListView) listViewItem.findViewById(R.id.lvitemtimeshhet);
        lltimeview.setVisibility(View.VISIBLE);

        //date set in spanish format
        if (context.getResources().getConfiguration().locale.getLanguage().equals("es")) {

            // For example, a month of "03" parses to 3 and indexes year_month_name at 2, and the
            // text comes out as "<day name>,<dd> <month name>".
            String inputPattern = "yyyy-MM-dd";

            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

            Date date = null;

            try {
                // If the string does not parse, the stack trace is printed and tvdate keeps
                // whatever text the layout gives it.
                date = inputFormat.parse(datelist.get(position));


                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                String monthNumber = (String) DateFormat.format("MM",   date);
                String dateNumber = (String) DateFormat.format("dd",   date);
                String yearname = (String) DateFormat.format("yyyy",   date);
                String[] ar = context.getResources().getStringArray(R.array.year_month_name);
                String[] day_ar = context.getResources().getStringArray(R.array.days_name);


                // Calendar numbers days 1 (Sunday) to 7 (Saturday), so subtracting one indexes
                // days_name from 0; month numbers 1 to 12 become 0 to 11 the same way.
                String spanish_date = day_ar[dayOfWeek-1]+","+dateNumber+" "+ar[Integer.parseInt(monthNumber)-1];

                tvdate.setText(spanish_date);


            } catch (ParseException e) {
                e.printStackTrace();
            }



        }    else{
            // Other languages show the stored date string unchanged.
            tvdate.setText(datelist.get(position));

        }
        //working time
        String[] timesArr = new String[MainList.get(position).size()];
        for (int ii=0; ii < MainList.get(position).size(); ++ii) {
            timesArr[ii] = MainList.get(position).get(ii).time;
        }
        int wtime = 0;
        for (String time : timesArr) {

            // Each time needs at least an hour and a minute part separated by ':'; any seconds
            // part is ignored. For example, "1:30:00" and "0:45:00" add up to 90 + 45 = 135
            // minutes. A time without a ':' or with a non-numeric part throws here.
            String[] parts = time.split(":", 3);
            int hour = Integer.valueOf(parts[0]);
            int minute = Integer.valueOf(parts[1]);
            wtime +=(hour*60);
            wtime +=minute;

        }

        // Minutes are zero-padded, so 125 minutes shows as "2:05".
        int hour = wtime / 60;
        int minute = wtime % 60;

         String working_time=String.format("%d:%02d", hour, minute);
        tvtotaltime.setText(working_time);

        // The nested adapter holds the day's inner list itself, so its remove also changes
        // MainList's inner list.
        SubTimeSheetAdapter adapter = new SubTimeSheetAdapter(context, R.layout.timesheet_item_adpter, MainList.get(position));
        listView_item.setAdapter(adapter);
        NewGoodsAdapter.setListViewHeightBasedOnChildren(listView_item);
        listView_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry comes from the nested adapter; false tells the listener this is a tap,
                // not a finished delete.
                TimeSheetModel timesheet = (TimeSheetModel) parent.getAdapter().getItem(position);
                if (mListener != null) {
                    //interface call
                    mListener.onTimeData(timesheet, false);
                }
            }
        });


        // Entering multi-choice mode on a long press is what drives the listener below.
        listView_item.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // contextual action bar for multiple selection
        listView_item.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {


            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                // Returning false signals that the menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                MenuInflater inflater = actionMode.getMenuInflater();
                // The inflated menu supplies the delete and selectAll ids handled in
                // onActionItemClicked.
                inflater.inflate(R.menu.multiple_delete, menu);
                return true;

            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Asks for confirmation first; NO does nothing and leaves the action mode
                        // open.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.delete_desc);

                        builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                /*
                                 * Getting timesheet ids to delete multiple items
                                 * Getting timesheet object for delete from adapter
                                 * **/
                                SparseBooleanArray selected = adapter.getSelectedIds();
                                final ArrayList < String > Timesheetid_list = new ArrayList< > ();

                                // Keys in a SparseBooleanArray are sorted ascending, so walking
                                // from the end removes the highest position first and keeps the
                                // lower positions still to be read valid.
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    if (selected.valueAt(i)) {
                                        TimeSheetModel selecteditem = adapter.getItem(selected.keyAt(i));


                                        // Entries leave the list at once, before the server
                                        // answers; the error paths in Delete_Timesheet do not put
                                        // them back.
                                        adapter.remove(selecteditem);
                                        Timesheetid_list.add(selecteditem.getId());
                                    }
                                }

                                /*
                                 *create delete url based on selection single or multi
                                 * **/
                                String delete_timesheet_url;

                                // A single id goes in the path. Several ids go in unlink_ids, in
                                // the order collected, which is highest position first.
                                if (Timesheetid_list.size() == 1) {
                                    delete_timesheet_url = emailurl + "/api/contract.timesheet/unlink/" + Timesheetid_list.get(0) + "?db=" + db + "&token=" + token;

                                } else {
                                    Object[] objNames = Timesheetid_list.toArray();
                                    String[] strNames = Arrays.copyOf(objNames, objNames.length, String[].class);

                                    // For ids "4" and "9", Arrays.toString gives "[4, 9]", and the
                                    // space removal below turns it into "[4,9]".
                                    String multiid_list = Arrays.toString(strNames);

                                    delete_timesheet_url = emailurl + "/api/contract.timesheet/unlink?token=" + token + "&db=" + db + "&unlink_ids=" + multiid_list;
                                    // Every space is removed, including any in the base URL, token
                                    // or db.
                                    delete_timesheet_url = delete_timesheet_url.replace(" ", "");
                                }

                                /* call delete item volly method */

                                Delete_Timesheet(delete_timesheet_url);


                                // Ends the contextual bar once the request is queued, then empties
                                // the selection map the loop read from.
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
                        // Here position is the outer row's position, so the count is the size of
                        // this day's list.
                        final int checkedCount = MainList.get(position).size();

                        // Set item checked if select all is clicked
                        adapter.removeSelection();
                        for (int i = 0; i < checkedCount; i++) {
                            listView_item.setItemChecked(i, true);

                        }
                        // Set the CAB title according to total checked items
                        mode.setTitle(checkedCount + "  Selected");
                        return true;
                    default:
                        return false;
                }

            }
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {

                // The title uses the ListView's checked count, while the adapter's map is toggled
                // rather than set from checked; the delete step reads that map.
                final int checkedCount = listView_item.getCheckedItemCount();
                mode.setTitle(checkedCount + "  Selected");

                adapter.toggleSelection(position);
            }

        });
        return listViewItem;
    }

/*
* Delete Timesheet multiple
* **/
private void Delete_Timesheet(String delete_Timesheet_url) {
    // Shown before the request is queued; each response and error path below hides it again.
    showpDialog();
    // A GET request with every parameter carried in the URL.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_Timesheet_url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("Timesheetlistresponse", response);


                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");

                        // Status "1" means success, and the listener gets null and true. Any other
                        // status shows the reply's "error" text. If "status" or "error" is
                        // missing, the code jumps to the catch, which only logs and hides the
                        // dialog.
                        if (status.equals("1")) {

                            if (mListener != null) {
                                //interface call
                                mListener.onTimeData(null,true);
                            }


                        } else {
                            String error_text = obj.getString("error");

                            Log.i("parse_error", error_text);
                            Toast.makeText(context, error_text, Toast.LENGTH_SHORT).show();
                        }

                        hidepDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hidepDialog();

                    }

                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or server failures show a generic message.
            Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
            error.printStackTrace();
            hidepDialog();

        }
    });
    RequestQueue requestQueue = Volley.newRequestQueue(context);
    RequestQueues.stopWhenDone(requestQueue);
    requestQueue.add(stringRequest);
}
    private void showpDialog() {
        // The isShowing checks let show and hide be called more than once without effect.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Adapter for one day's entries. It keeps a map of selected positions that the multi-choice
     * listener fills and the delete action reads.
     */
    public class SubTimeSheetAdapter extends ArrayAdapter<TimeSheetModel> {
        Context context;
        LayoutInflater inflater;
       ArrayList<TimeSheetModel> timesheetArrayList = null;
        /**
         * Keys are positions in timesheetArrayList; selectView deletes a key instead of storing
         * false, so only true values are kept.
         */
        private SparseBooleanArray mSelectedItemsIds;

        public SubTimeSheetAdapter(Context context, int resourceId, ArrayList<TimeSheetModel> timesheetArrayList) {
            super(context, resourceId, timesheetArrayList);
            mSelectedItemsIds = new SparseBooleanArray();
            this.context = context;
            this.timesheetArrayList = timesheetArrayList;
            inflater = LayoutInflater.from(context);
        }

        private class ViewHolder {

            TextView itemdescription;
            TextView itemtime1;
            TextView tvinitials;
            RelativeLayout lltimesheetview;


        }

        public View getView(int position, View view, ViewGroup parent) {
            NewTimeSheetAdapter.SubTimeSheetAdapter.ViewHolder holder = null;

            // Inflates and caches the child views only for a new row; a recycled row gets them
            // back from its tag.
            if (view == null) {
                holder = new NewTimeSheetAdapter.SubTimeSheetAdapter.ViewHolder();
                view = inflater.inflate(R.layout.timesheet_item_adpter, null);
                holder.lltimesheetview = (RelativeLayout) view.findViewById(R.id.lltimesheetview);

                holder.tvinitials = (TextView) view.findViewById(R.id.tvinitials);

                holder.itemtime1 = (TextView) view.findViewById(R.id.itemtime1);
                holder.itemdescription = (TextView) view.findViewById(R.id.itemdescription);

                view.setTag(holder);
            } else {
                holder = (NewTimeSheetAdapter.SubTimeSheetAdapter.ViewHolder) view.getTag();
            }


            holder.itemdescription.setText(timesheetArrayList.get(position).getDescription());
            holder.tvinitials.setText(timesheetArrayList.get(position).getUser_initials());

            // A stored "10:30:00" shows as "10:30"; a null or empty time is set as it is.
            String sepratetime = timesheetArrayList.get(position).getTime();

            if (sepratetime != null && !sepratetime.isEmpty()) {
                // drop the trailing ":ss" seconds part
                sepratetime = sepratetime.substring(0, sepratetime.length() - 3);
            }


            holder.itemtime1.setText(sepratetime);


            // Unread entries get a border. Read ones have their background cleared, because a
            // recycled row may still carry the border.
            if (timesheetArrayList.get(position).getIs_read()==false) {
                holder.lltimesheetview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blackborder));
            } else {
                holder.lltimesheetview.setBackgroundDrawable(null);
            }


            return view;
        }

        /**
         * Removes the first entry equal to object from the shared list and redraws.
         */
        public void remove(TimeSheetModel object) {
            timesheetArrayList.remove(object);
            notifyDataSetChanged();
        }

        private ArrayList<TimeSheetModel> getMyList() {
            return timesheetArrayList;

        }

        /**
         * A position not in the map reads as false, so the first toggle selects it.
         */
        private void toggleSelection(int position) {
            selectView(position, !mSelectedItemsIds.get(position));
        }

        // Clear all selections
        private void removeSelection() {
            // Swaps in a new map; a reference got earlier from getSelectedIds keeps the old
            // entries.
            mSelectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        // Item checked on selection
        private void selectView(int position, boolean value) {
            if (value) {

                mSelectedItemsIds.put(position, value);

            } else
                mSelectedItemsIds.delete(position);

            notifyDataSetChanged();
        }

        // Get number of selected item
        private int getSelectedCount() {
            return mSelectedItemsIds.size();
        }

        // Return all selected positions
        private SparseBooleanArray getSelectedIds() {
            return mSelectedItemsIds;
        }

    }

}
