/*
 * Collects a contract name and a customer, then posts a new contract to the server using the
 * stored login data. The customer comes back through the MY_PREFS_NAME preferences: onCreate
 * clears them, and the customer field or the new-customer button opens another screen. When the
 * user returns, onPostResume reads contact_name and contact_id and clears them again, so one pick
 * is used once. Save checks both fields and calls SaveContract, whose request on success opens
 * ContractsActivity and finishes this screen.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewContractActivity extends AppCompatActivity {
    Button btback,btnewcustomer,btsave;
    EditText etcontractname, etcustomer;
    /**
     * Server address, session token and database name come from the Login preferences in onCreate;
     * contact_id is set only by onPostResume and stays null until a customer is picked.
     */
    String emailurl,token,db,contact_id;
    @Override
    protected void onPostResume() {
        super.onPostResume();
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String contact_name = prefs.getString("contact_name", "");
        // An empty name means nothing was picked since the last clear, so the customer field and
        // contact_id keep their current values.
        if (!contact_name.equals("")) {
            contact_id = prefs.getString("contact_id", "");
            etcustomer.setText(contact_name);

            SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_contract);

        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Missing keys fall back to empty strings, which then go into the request URL as they are.
        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl= tokendata.getString("emailurl","");
        token=tokendata.getString("token","");
        db=tokendata.getString("db","");

        etcontractname=findViewById(R.id.etcontractname);
        etcustomer=findViewById(R.id.etcustomer);

        // Drops any pick left from an earlier visit, so onPostResume only fills the customer from
        // a choice made after this screen was created.
        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        btnewcustomer=findViewById(R.id.btnewcustomer);
        btsave=findViewById(R.id.btsave);
        btback=findViewById(R.id.btback);

        etcustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewContractActivity.this, ContactActivity.class);
                // Flags this launch with fromcontract set to true for ContactActivity to read.
                intent.putExtra("fromcontract",true);
                startActivity(intent);
            }
        });
        btnewcustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddNewContractActivity.this, NewCustomerActivity.class);
                startActivity(intent);
            }
        });
        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contractname=etcontractname.getText().toString();
                String customername=etcustomer.getText().toString();
                // Both fields must be non-empty; the check is on the visible customer text, while
                // the id sent is whatever contact_id onPostResume stored last.
                if (!contractname.equals("") && !customername.equals("")){
                    SaveContract(contractname,contact_id);
                }else {
                    Toast.makeText(AddNewContractActivity.this, R.string.complete_field, Toast.LENGTH_SHORT).show();
                }
            }
        });
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    private void SaveContract(String contractname, String contact_id) {
        JSONObject allobject = null;
        try {
            allobject = new JSONObject();
            // partner_id goes in as a JSON string, so contact_id "7" is sent as "partner_id":"7",
            // not as a number.
            allobject.put("name",contractname);
            allobject.put("partner_id",contact_id);
            allobject.put("type","contract");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Everything travels in the POST URL's query string: for name "Repair" and contact_id "7",
        // create_vals is the URI-encoded text of an object holding name "Repair", partner_id "7"
        // and type "contract".
        String save_contract_url = emailurl + "/api/account.analytic.account/create?db="+db+"&token="+token+"&create_vals="+Uri.encode(allobject.toString());
        Log.i("save_contract_url", save_contract_url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,save_contract_url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("req_save_contract", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Status "1" is success; any other value is expected to carry an error
                            // message, and if that key is missing the call throws and falls into
                            // the catch.
                            if (status.equals("1")){
                                Intent intent = new Intent(AddNewContractActivity.this, ContractsActivity.class);
                                startActivity(intent);
                                // finish keeps this form off the back stack, so Back from the
                                // contract list does not return to a filled form.
                                finish();
                            }else {
                                String error=jsonObject.getString("error");
                                Log.i("parse_error", error);
                                Toast.makeText(AddNewContractActivity.this, error, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON or lacks status shows the generic failure
                            // toast.
                            e.printStackTrace();
                            Toast.makeText(AddNewContractActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // A network failure is shown, and the form stays open.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AddNewContractActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();


                    }
                });
        // A new queue is created for each save and passed to RequestQueues.stopWhenDone before the
        // request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(AddNewContractActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }
}
