/*
 * Lists the closed contracts fetched from the server and lets the user search them and scroll them
 * with a Volx fast scroller. getCloseContractjsondata posts a search whose domain asks for type
 * contract and state close. It parses each result into a CloseContractModel and builds a second,
 * parallel list of UserModel1 entries holding the same names. Both lists are sorted the same way
 * so that index i in one matches index i in the other, which CloseContractAdapter depends on when
 * a row is tapped. A modal progress dialog covers each request, and the search box filters through
 * the adapter once it exists.
 */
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysalia.volxfastscroll.Volx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CloseContractActivity extends AppCompatActivity {
    Button back;
    String token,db,emailurl,JSON_URL;
    private RecyclerView.LayoutManager mLayoutManager;
    private CloseContractAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private FrameLayout parentLayout;
    /**
     * Rebuilt on each response; it holds only names, in the same order as the contract list given
     * to the adapter.
     */
    private List<UserModel1> model;
    SearchView searchView;
    /**
     * Built in onCreate as non-cancelable, so it blocks the screen until a response or an error
     * dismisses it.
     */
    private ProgressDialog pDialog;
    private Volx volx;
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refetches the list every time the activity resumes, such as on return from a screen
        // opened from the list.
        getCloseContractjsondata();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_contract);

        // Missing login keys become empty strings and are put into the request URL unchanged.
        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl= tokendata.getString("emailurl","");
        token=tokendata.getString("token","");
        db=tokendata.getString("db","");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);

        parentLayout = (FrameLayout) findViewById(R.id.activity_use);
        mRecyclerView = (RecyclerView) findViewById(R.id.rcx);
        back=findViewById(R.id.back);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Expanding and then iconifying leaves the box collapsed; a tap opens it again through the
        // click listener.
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
                // mAdapter is assigned only when the first response is parsed, and is null before
                // that, so there is nothing to filter yet.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        getCloseContractjsondata();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void getCloseContractjsondata() {

        // The domain is sent unencoded in the query string and limits results to records whose
        // type is contract and whose state is close.
        JSON_URL = emailurl+"/api.account.analytic.account.search?token="+token+"&db="+db+"&domain=[('type','=','contract'),('state','=','close')]";
        Log.i("Contract_url", JSON_URL);
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            model = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            // The value is not used; a missing status key throws JSONException and
                            // ends in the failure toast.
                            jsonObject.getString("status");
                            JSONArray jsonArr = jsonObject.getJSONArray("data");
                            List<CloseContractModel> closecontract_list=new ArrayList<>();
                            List<String> names =  new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject contractobject = jsonArr.getJSONObject(i);

                                Partner_detail partner_detail = null;
                                try {
                                    // partner_id may be an object or some other value; toString
                                    // plus JSONTokener tells which before it is read as an object.
                                    String data = contractobject.get("partner_id").toString();
                                    Object json = new JSONTokener(data).nextValue();

                                    Gson gson=new Gson();
                                    if (json instanceof JSONObject) {
                                        //you have an object
                                        JSONObject arrJson=contractobject.getJSONObject("partner_id");
                                        partner_detail=gson.fromJson(arrJson.toString(), Partner_detail.class);
                                    } else {
                                        // A non-object partner_id gets a Partner_detail made of
                                        // empty strings, so the contract is still listed.
                                        partner_detail=new Partner_detail("","","","","","","","","","","");
                                    }
                                    CloseContractModel closeContractModel = new CloseContractModel(contractobject.getString("id"),
                                            contractobject.getString("name"),contractobject.getString("state"),partner_detail.getName());
                                    names.add(closeContractModel.getName());
                                    closecontract_list.add(closeContractModel);
                                }catch (Exception e){
                                    // An error on one contract drops just that contract; its name
                                    // is added to names before it is added to the contract list,
                                    // so both lists keep it or lose it together.
                                    e.printStackTrace();
                                }

                            }
                            // String.compareTo is case-sensitive and compares character codes, so
                            // "Zeta" sorts before "alpha" and "Beta" before "beta".
                            Collections.sort(names, new Comparator<String>() {
                                @Override
                                public int compare(String f1, String f2) {
                                    return f1.compareTo(f2);
                                }
                            });
                            for(String s :names){
                                UserModel1 userModel1=new UserModel1();
                                userModel1.setName(s);
                                model.add(userModel1);
                            }
                            // Uses the same key as the names sort, so position i of the contract
                            // list lines up with position i of model; Collections.sort is stable
                            // and both lists were filled in the same order, so contracts with
                            // equal names also keep matching positions.
                            Collections.sort(closecontract_list, new Comparator<CloseContractModel>() {
                                @Override
                                public int compare(CloseContractModel v1, CloseContractModel v2) {
                                    return v1.getName().compareTo(v2.getName());
                                }
                            });
                            // The layout manager, adapter and Volx scroller are rebuilt on each
                            // response, so a fresh adapter starts with the full, unfiltered lists.
                            mLayoutManager = new LinearLayoutManager(CloseContractActivity.this);
                            mRecyclerView.setLayoutManager(mLayoutManager);
                            mAdapter = new CloseContractAdapter(CloseContractActivity.this,model,closecontract_list);
                            mRecyclerView.setAdapter(mAdapter);
                            mRecyclerView.setNestedScrollingEnabled(false);

                            // Built after the adapter is set, over the same recycler view inside
                            // parentLayout, with the blue color as background.
                            volx = new Volx.Builder()
                                    .setUserRecyclerView(mRecyclerView)
                                    .setParentLayout(parentLayout)
                                    .setBackgroundColor(getResources().getColor(R.color.blue))
                                    .build();
                            hidepDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The failure path also dismisses the dialog, which the user cannot
                            // cancel.
                            Toast.makeText(CloseContractActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only removes the dialog; no message is shown, and the
                        // old list, if any, stays.
                        hidepDialog();
                    }
                });
        // A new queue for each fetch, passed to RequestQueues.stopWhenDone before the request is
        // added.
        RequestQueue requestQueue = Volley.newRequestQueue(CloseContractActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void showpDialog() {
        // The isShowing checks let these be called in any order without showing twice or
        // dismissing a dialog that is not shown.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
