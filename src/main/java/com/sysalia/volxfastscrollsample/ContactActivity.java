package com.sysalia.volxfastscrollsample;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sysalia.volxfastscroll.Volx;
import com.sysalia.volxfastscrollsample.InterfaceClasses.CallbackCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the contacts sorted by name, with a search box and a Volx fast scroller. With the extra
 * "fromcontract" a tap picks the contact for the contract form instead of opening it.
 */
public class ContactActivity extends AppCompatActivity implements CallbackCalendar {
    Button back;
    String token, db, emailurl, JSON_URL;
    Boolean fromcontract;
    private RecyclerView mRecyclerView;
    private FrameLayout parentLayout;
    private UsersOwnAdapter mAdapter;
    SearchView searchView;
    private ProgressDialog pDialog;
    private Volx volx;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on the first start too, and again each time the screen comes back to the front.
        getContactjsondata();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        fromcontract = getIntent().getBooleanExtra("fromcontract", false);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);

        parentLayout = (FrameLayout) findViewById(R.id.activity_use);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcx);
        back = findViewById(R.id.back);
        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.onActionViewExpanded();
        searchView.setIconified(true);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // No adapter yet while the first load is pending or after it failed.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A contact was deleted: load the list again.
     */
    @Override
    public void onClick() {
        getContactjsondata();
    }

    private void getContactjsondata() {
        JSON_URL = emailurl + "/api/res.partner/search?token=" + token + "&db=" + db +
                "&fields=['name','email','phone','mobile','street','street2','city','zip','state_id','country_id','partner_latitude','partner_longitude','is_read']";
        Log.i("Contact_url", emailurl + "/api/res.partner/search");
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArr = new JSONObject(response).getJSONArray("data");
                            List<Contactmodal> contacts = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject c = jsonArr.getJSONObject(i);
                                // getString keeps Odoo's shapes as text: false -> "false",
                                // [id, "name"] -> its JSON text, 0.0 -> "0.0".
                                contacts.add(new Contactmodal(c.getString("id"), c.getString("name"),
                                        c.getString("email"), c.getString("phone"), c.getString("mobile"),
                                        c.getString("street"), c.getString("street2"), c.getString("city"),
                                        c.getString("zip"), c.getString("state_id"), c.getString("country_id"),
                                        c.getString("partner_latitude"), c.getString("partner_longitude"),
                                        c.getBoolean("is_read")));
                            }
                            Collections.sort(contacts, new Comparator<Contactmodal>() {
                                @Override
                                public int compare(Contactmodal c1, Contactmodal c2) {
                                    return c1.getName().compareTo(c2.getName());
                                }
                            });
                            // The adapter pairs the two lists by index, so each label is built
                            // from the sorted contact at the same position.
                            ArrayList<UserModel> users = new ArrayList<>();
                            for (Contactmodal c : contacts) {
                                UserModel userModel = new UserModel();
                                userModel.setName(c.getName());
                                users.add(userModel);
                            }
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(ContactActivity.this));
                            mAdapter = new UsersOwnAdapter(users, ContactActivity.this, contacts, fromcontract, ContactActivity.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setNestedScrollingEnabled(false);

                            volx = new Volx.Builder()
                                    .setUserRecyclerView(mRecyclerView)
                                    .setParentLayout(parentLayout)
                                    .setBackgroundColor(getResources().getColor(R.color.blue))
                                    .build();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hidepDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(ContactActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
