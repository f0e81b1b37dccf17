package com.sysalia.volxfastscrollsample;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.google.gson.Gson;
import com.sysalia.volxfastscroll.Volx;
import com.sysalia.volxfastscrollsample.InterfaceClasses.CallbackCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lists the open contracts sorted by name, with a search box and a Volx fast scroller. The list
 * reloads on return and when the adapter reports a deletion.
 */
public class ContractsActivity extends AppCompatActivity implements CallbackCalendar {
    Button back, btadd;
    String token, db, emailurl, JSON_URL;
    private RecyclerView mRecyclerView;
    private FrameLayout parentLayout;
    private UsersOwnAdapter1 mAdapter;
    SearchView searchView;
    private ProgressDialog pDialog;
    private Volx volx;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getContractjsondata();
    }

    @Override
    public void onClick() {
        getContractjsondata();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contracts);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);

        parentLayout = (FrameLayout) findViewById(R.id.activity_use);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcx);
        back = findViewById(R.id.back);
        btadd = findViewById(R.id.btadd);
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
        btadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ContractsActivity.this, AddNewContractActivity.class));
            }
        });
    }

    private void getContractjsondata() {
        // Same search as the closed list, for every state but 'close'.
        JSON_URL = emailurl + "/api.account.analytic.account.search?token=" + token + "&db=" + db + "&domain=[('type','=','contract'),('state','!=','close')]";
        Log.i("Contract_url", emailurl + "/api.account.analytic.account.search");
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject.getString("status");
                            JSONArray jsonArr = jsonObject.getJSONArray("data");
                            final List<ContractModel> contract_list = new ArrayList<>();
                            List<Partner_detail> partner_list = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject contractobject = jsonArr.getJSONObject(i);
                                try {
                                    Partner_detail partner_detail;
                                    Object json = new JSONTokener(contractobject.get("partner_id").toString()).nextValue();
                                    if (json instanceof JSONObject) {
                                        partner_detail = new Gson().fromJson(contractobject.getJSONObject("partner_id").toString(), Partner_detail.class);
                                    } else {
                                        partner_detail = new Partner_detail("", "", "", "", "", "", "", "", "", "", "");
                                    }
                                    contract_list.add(new ContractModel(contractobject.getString("id"), contractobject.getString("name"),
                                            contractobject.getBoolean("is_read"), false, false, false, "0", "0", "0"));
                                    partner_list.add(partner_detail);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // One order, by name, for all three lists, so index i is the same
                            // contract in each; the adapter relies on this.
                            List<Integer> order = new ArrayList<>();
                            for (int i = 0; i < contract_list.size(); i++) {
                                order.add(i);
                            }
                            Collections.sort(order, new Comparator<Integer>() {
                                @Override
                                public int compare(Integer a, Integer b) {
                                    return contract_list.get(a).getName().compareTo(contract_list.get(b).getName());
                                }
                            });
                            ArrayList<UserModel1> names = new ArrayList<>();
                            List<ContractModel> contracts = new ArrayList<>();
                            List<Partner_detail> partners = new ArrayList<>();
                            for (int i : order) {
                                UserModel1 userModel1 = new UserModel1();
                                userModel1.setName(contract_list.get(i).getName());
                                names.add(userModel1);
                                contracts.add(contract_list.get(i));
                                partners.add(partner_list.get(i));
                            }
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(ContractsActivity.this));
                            mAdapter = new UsersOwnAdapter1(names, ContractsActivity.this, contracts, partners, ContractsActivity.this);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setNestedScrollingEnabled(false);
                            volx = new Volx.Builder()
                                    .setUserRecyclerView(mRecyclerView)
                                    .setParentLayout(parentLayout)
                                    .setBackgroundColor(getResources().getColor(R.color.blue))
                                    .build();
                            hidepDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(ContractsActivity.this);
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
