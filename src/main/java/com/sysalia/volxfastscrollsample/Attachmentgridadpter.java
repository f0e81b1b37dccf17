/*
 * Fills a grid of attachments, showing each file name, a PDF icon or the image that Picasso loads
 * from its URL, and a black border on unread items. A long press hands the item's id to the
 * OnDeleteListener with false. A tap opens the file in an outside viewer, and then CallReaded
 * posts is_read to the server, which on success calls the same listener with true. Server address,
 * token and database are read from the Login preferences on each call.
 */
package com.sysalia.volxfastscrollsample;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.sysalia.volxfastscrollsample.InterfaceClasses.OnDeleteListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Attachmentgridadpter  extends ArrayAdapter<Attachementgridmodel> {
    /**
     * Same list the ArrayAdapter was built on; getView indexes it directly by position.
     */
    private List<Attachementgridmodel> attachment_list;
    private Context mCtx;
    private OnDeleteListener mListener;
    /**
     * Shared across rows and overwritten on each getView; the click listeners are set right after
     * assignment, so each row's listeners land on that row's own image.
     */
    ImageView itemimage;
    public Attachmentgridadpter(List<Attachementgridmodel> attachment_list, Context mCtx,OnDeleteListener mListener) {
        super(mCtx, R.layout.item_grid_attachment, attachment_list);
        this.attachment_list=attachment_list;
        this.mCtx=mCtx;
        this.mListener=mListener;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // A new row is inflated on every call and convertView is not reused, so each bind builds
        // fresh views and listeners.
        View listViewItem = inflater.inflate(R.layout.item_grid_attachment, null, true);

        final LinearLayout llitemview=listViewItem.findViewById(R.id.llitemview);
        itemimage=listViewItem.findViewById(R.id.grid_item_image);
        final TextView filenametext=listViewItem.findViewById(R.id.filename);

        final Attachementgridmodel attachment =attachment_list.get(position);

        // Only unread items get a border; a read item keeps the layout's default background.
        if (!attachment.getIs_read()){
            llitemview.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.blackborder));
        }

        // Type "pdf" gets the bundled icon because Picasso loads images, not PDFs; every other
        // type is loaded from its URL.
        if (attachment_list.get(position).getType().equals("pdf")){
            Picasso.with(mCtx).load(R.drawable.pdficon).into(itemimage);
        }else{
            Picasso.with(mCtx).load(attachment.getUrl()).into(itemimage);
        }
        filenametext.setText(attachment.getName());

        itemimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mListener != null) {
                    // The false flag separates this long-press call from the true one that
                    // CallReaded sends after a read is saved.
                    mListener.onDelete(attachment.id,false);
                }
                // Returning true consumes the long press, so the tap listener below does not also
                // fire.
                return true;
            }
        });

        itemimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open ACTION_VIEW on the same URL and differ only in MIME type. If
                // no app handles that type, the user is told and CallReaded is not reached.
                try {
                    if (attachment.getType().equals("pdf")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(attachment.getUrl()), "application/pdf");
                        mCtx.startActivity(intent);
                        CallReaded(attachment.getId());
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(attachment.getUrl()), "image/*");
                        mCtx.startActivity(intent);
                        CallReaded(attachment.getId());
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, R.string.no_viewer, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return listViewItem;
    }

    /**
     * Marks one attachment as read on the server; the id is put straight into the URL path.
     */
    private void CallReaded(final String attachment_id) {
        SharedPreferences tokendata = mCtx.getSharedPreferences("Login", Context.MODE_PRIVATE);
        String emailurl= tokendata.getString("emailurl","");
        String token=tokendata.getString("token","");
        String db=tokendata.getString("db","");

        // Example with id 42:
        // ".../api/ir.attachment/update/42?db=...&token=...&update_vals={"is_read": '1'}", with the
        // vals URI-encoded.
        String  req_read_url = emailurl+"/api/ir.attachment/update/"+attachment_id+"?db="+db+"&token="+token+"&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        Log.i("req_readed", req_read_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,req_read_url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Only status "1" reports the read to mListener with true; any other
                            // status shows the server's error text.
                            if (status.equals("1")){
                               mListener.onDelete(attachment_id,true);
                            }else {
                                String error=jsonObject.getString("error");
                                Log.i("parse_error", error);
                                Toast.makeText(mCtx, error, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON or lacks status is only logged, and the user
                            // sees nothing.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network failures are dropped without a message, and the listener is not
                    // called.
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
        // A new queue per call, handed to RequestQueues.stopWhenDone before the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(mCtx);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }
}
