/*
 * Shows a closed contract's name, customer and state, taken from the CloseContractModel in the
 * launching intent, and lets the user reopen it after confirming in a dialog. Reopening posts to
 * the server's set_open method for the contract. On status "1" it starts
 * ParticularContractActivity with a ContractModel built for the reopened contract and finishes
 * this screen; on any other status it shows the server's error in a toast. The server URL and
 * token come from the "Login" preferences, and one non-cancelable ProgressDialog covers the
 * request.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCloseContractActivity extends AppCompatActivity {
    UserModel1 mDataset;
    int position;
    String emailurl, token, db;
    TextView tvcontractname, tvcustomer, tvestate;
    Button btreopen, btback;
    private ProgressDialog pDialog;
    CloseContractModel closeContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_close_contract);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // key1 and json1 are only carried forward to ParticularContractActivity. getExtras() has
        // no null check, so the intent has to carry them along with contractmodel.
        position = getIntent().getExtras().getInt("key1");
        mDataset = (UserModel1) getIntent().getExtras().getSerializable("json1");
        closeContract = (CloseContractModel) getIntent().getExtras().getSerializable("contractmodel");

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);
        tvcontractname = (TextView) findViewById(R.id.tvcontractname);
        tvcustomer = (TextView) findViewById(R.id.tvcustomer);
        tvestate = (TextView) findViewById(R.id.tvestate);
        btreopen = (Button) findViewById(R.id.btreopen);
        btback = (Button) findViewById(R.id.btback);

        tvcontractname.setText(closeContract.getName());
        tvcustomer.setText(closeContract.getCustomer_name());
        // Prefixing "" selects the CharSequence overload of setText whatever type getState
        // returns, so a numeric state is shown as text and not looked up as a resource id.
        tvestate.setText("" + closeContract.getState());
        btreopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder (OpenCloseContractActivity.this)
                        .setTitle(R.string.reopen_title)
                        .setMessage(R.string.reopen_msg)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                Reopen_Contract();

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void Reopen_Contract() {
        String contract_id = closeContract.getId();
        // Only the token is sent as a query parameter. With id "7" the path ends in
        // /account.analytic.account/7/method/set_open/.
        String reopen_url = emailurl + "/api/account.analytic.account/" + contract_id + "/method/set_open/?token=" + token;
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, reopen_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("reopen_response", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getString("status").equals("1")) {
                                Intent i = new Intent(OpenCloseContractActivity.this, ParticularContractActivity.class);
                                i.putExtra("key1", position);
                                i.putExtra("json1", mDataset);
                                // The reopened contract is handed over as a new ContractModel with
                                // the same id and name, and fixed literal values for every other
                                // argument, because CloseContractModel itself is not passed on.
                                ContractModel contractModel = new ContractModel(closeContract.getId(), closeContract.getName(), true, false, false, false, "0", "0", "0");
                                i.putExtra("contractmodel", contractModel);
                                startActivity(i);
                                // finish() removes this screen from the back stack, so pressing
                                // back from the contract view does not return to the
                                // closed-contract screen.
                                finish();
                            } else {
                                String error_text = obj.getString("error");
                                Log.i("parse_error", error_text);
                                Toast.makeText(OpenCloseContractActivity.this, error_text, Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is hidden on every path: success, server error, parse
                            // failure and network error.
                            hidepDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that lacks status or error, gets the
                            // same generic failure toast as a network error.
                            Toast.makeText(OpenCloseContractActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            hidepDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(OpenCloseContractActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        hidepDialog();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }
}
