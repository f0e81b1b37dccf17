package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sysalia.volxfastscrollsample.InterfaceClasses.NotesInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per day: the date from datelist and, in an inner list, the notes of MainList at the same
 * position. A tap reports the entry with false; a long press asks, deletes it and reports null
 * with true.
 */
public class NewNoteAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> datelist;
    ArrayList<ArrayList<NoteModel>> MainList;
    private NotesInterface mListener;
    String emailurl, token, db;

    public NewNoteAdapter(Context context, ArrayList<String> datelist, ArrayList<ArrayList<NoteModel>> List, NotesInterface notesInterface) {
        this.context = context;
        this.datelist = datelist;
        this.MainList = List;
        this.mListener = notesInterface;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View listViewItem = LayoutInflater.from(context).inflate(R.layout.list_item, null, true);
        TextView tvdate = (TextView) listViewItem.findViewById(R.id.tvdate);
        ListView listView_item = (ListView) listViewItem.findViewById(R.id.lvitemtimeshhet);
        listViewItem.findViewById(R.id.lltimeview).setVisibility(View.VISIBLE);
        tvdate.setText(datelist.get(position));

        listView_item.setAdapter(new NotesAdapter(context, MainList.get(position)));
        NewGoodsAdapter.setListViewHeightBasedOnChildren(listView_item);
        listView_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onNotesData((NoteModel) parent.getAdapter().getItem(position), false);
                }
            }
        });
        listView_item.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final NoteModel note = (NoteModel) parent.getAdapter().getItem(position);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.delete_title)
                        .setMessage(R.string.delete_msg)
                        .setIcon(R.drawable.questionicon)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                delete(emailurl + "/api/contract.note/unlink/" + note.getId() + "?db=" + db + "&token=" + token);
                            }
                        })
                        .setNegativeButton(R.string.NO, null)
                        .show();
                return true;
            }
        });
        return listViewItem;
    }

    private void delete(String delete_url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("note_delete_response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                if (mListener != null) {
                                    mListener.onNotesData(null, true);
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
