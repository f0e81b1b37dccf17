/*
 * Shows one contract passed in through extras and makes three kinds of server calls: a user search
 * that stores the logged-in user's id, an attachment search that fills the grid, and an unlink for
 * a confirmed deletion. The grid's adapter calls back through onDelete, which either reloads the
 * attachments or asks before deleting one; a successful delete also reloads. user_id is set only
 * when its search answers, so the timesheet button can pass null if pressed earlier. The progress
 * dialog covers only the attachment search.
 */
package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysalia.volxfastscrollsample.InterfaceClasses.OnDeleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one contract: its name and customer, buttons to its timesheets, goods and notes, and
 * its attachments in a grid. A long press on an attachment asks and deletes it; a tap marks it
 * read, and both reload the grid.
 */
public class ParticularContractActivity extends AppCompatActivity implements OnDeleteListener {
    /**
     * Passed unchanged to the three child screens, each under its own key name.
     */
    UserModel1 mDataset;
    int position;
    ContractModel contractModel;
    Partner_detail partner_detail;
    /**
     * user_id stays null until getLoginUser's reply arrives, and only the timesheet button reads
     * it.
     */
    String emailurl, token, db, login, user_id;
    TextView tvcontractname, tvcustomer;
    Button bttimesheet, btgoods, btnotes;
    GridView gridview;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particular_contract);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // "partner_detail" is absent when coming from a reopened contract.
        position = getIntent().getExtras().getInt("key1");
        mDataset = (UserModel1) getIntent().getExtras().getSerializable("json1");
        // contractModel is required: its name is shown at once, and its id is used by every button
        // and by the attachment search.
        contractModel = (ContractModel) getIntent().getExtras().getSerializable("contractmodel");
        partner_detail = (Partner_detail) getIntent().getExtras().getSerializable("partner_detail");

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        login = tokendata.getString("login", "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        // Not cancelable, so the user waits until hidepDialog runs on success or error of the
        // attachment search.
        pDialog.setCancelable(false);

        tvcontractname = (TextView) findViewById(R.id.tvcontractname);
        tvcustomer = (TextView) findViewById(R.id.tvcustomer);
        bttimesheet = (Button) findViewById(R.id.bttimesheet);
        btgoods = (Button) findViewById(R.id.btgoods);
        btnotes = (Button) findViewById(R.id.btnotes);
        gridview = (GridView) findViewById(R.id.gridview);

        tvcontractname.setText(contractModel.getName());
        if (partner_detail != null) {
            tvcustomer.setText(partner_detail.getName());
        }
        bttimesheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ParticularContractActivity.this, TimeSheetActivity.class);
                i.putExtra("cid", contractModel.getId());
                // May still be null if the user search has not answered or has failed.
                i.putExtra("user_id", user_id);
                // Each child screen gets the same values under different keys, for example key2
                // and json2 here but key3 and json3 for goods.
                i.putExtra("key2", position);
                i.putExtra("json2", mDataset);
                startActivity(i);
            }
        });
        btgoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ParticularContractActivity.this, GoodsActivity.class);
                i.putExtra("cid3", contractModel.getId());
                i.putExtra("key3", position);
                i.putExtra("json3", mDataset);
                startActivity(i);
            }
        });
        btnotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ParticularContractActivity.this, NotesListActivity.class);
                i.putExtra("cid4", contractModel.getId());
                i.putExtra("key4", position);
                i.putExtra("json4", mDataset);
                startActivity(i);
            }
        });
        // The two requests are queued independently, and neither waits for the other.
        getLoginUser();
        getAttachments();
    }

    /**
     * The logged-in user's id, looked up by the login saved at sign-in; timesheets are entered in
     * its name.
     */
    private void getLoginUser() {
        // The domain is placed in the query as built; its brackets, quotes and the login are not
        // encoded here.
        String user_url = emailurl + "/api/res.users/search?token=" + token + "&db=" + db + "&domain=[('login','=','" + login + "')]";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, user_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArr = new JSONObject(response).getJSONArray("data");
                            // Only the first match is used. An empty data array throws
                            // JSONException, which is logged and leaves user_id null.
                            user_id = jsonArr.getJSONObject(0).getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, so user_id stays null.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void getAttachments() {
        // Attachments are matched by res_model account.analytic.account and res_id equal to the
        // contract id, for example res_id 42 for contract 42.
        String attachment_url = emailurl + "/api/ir.attachment/search?token=" + token + "&db=" + db +
                "&domain=[('res_model','=','account.analytic.account'),('res_id','='," + contractModel.getId() + ")]";
        // Only the base path is logged, without the token, database or domain.
        Log.i("attachment_url", emailurl + "/api/ir.attachment/search");
        // Shown before the request is queued; both listeners below end by calling hidepDialog.
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, attachment_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArr = new JSONObject(response).getJSONArray("data");
                            List<Attachementgridmodel> attachment_list = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject obj = jsonArr.getJSONObject(i);
                                // Every field must be present. A missing one throws and skips the
                                // grid update, but the dialog is still hidden below.
                                attachment_list.add(new Attachementgridmodel(obj.getString("id"), obj.getString("name"),
                                        obj.getString("type"), obj.getString("url"), obj.getBoolean("is_read")));
                            }
                            // This activity is passed twice: as the context and as the
                            // OnDeleteListener that the adapter calls back.
                            gridview.setAdapter(new Attachmentgridadpter(attachment_list, ParticularContractActivity.this, ParticularContractActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so a parse error still dismisses the dialog.
                        hidepDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDelete(final String menuId, Boolean markedRead) {
        // true: the attachment was just marked read, so only the grid is redrawn.
        if (markedRead) {
            getAttachments();
            return;
        }
        // Otherwise it is a delete request, and nothing is sent until the user confirms.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_title)
                .setMessage(R.string.delete_msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteAttachment(menuId);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void deleteAttachment(String attachment_id) {
        // The attachment id goes in the path, and the request is sent as a POST.
        String delete_url = emailurl + "/api/ir.attachment/unlink/" + attachment_id + "?token=" + token + "&db=" + db;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, delete_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only status "1" reloads the grid. Any other status shows the
                            // server's message and leaves the grid as it was.
                            if (obj.getString("status").equals("1")) {
                                getAttachments();
                            } else {
                                Toast.makeText(ParticularContractActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are ignored, and the grid keeps showing the attachment.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void showpDialog() {
        // Checking isShowing lets both helpers be called repeatedly without showing twice or
        // dismissing a closed dialog.
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
