/*
 * Shows a customer form and, in update mode, pre-fills it from the passed Contactmodal. On save,
 * it sends the fields as JSON in the query string of a POST to either the create or the update
 * endpoint. The server base URL, token and database come from the "Login" preferences, read once
 * in onCreate. A reply with status "1" closes the form, and after a create it also writes the new
 * id and name to the "MY_PREFS_NAME" preferences. Any other status shows the server's error text
 * and leaves the form open.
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

/**
 * Form for a new customer, or for changing one when "isforupdate" is true ("contact_data" then
 * holds the Contactmodal). With "taketohome" a successful save opens MainActivity; otherwise the
 * form just closes.
 */
public class NewCustomerActivity extends AppCompatActivity {
    EditText etname, etemail, etphone, etmobile, etstreet, etstreet2, etcity, etzip;
    Button btsave, btback;
    String emailurl, token, db;
    Contactmodal contact_data;
    Boolean isforupdate, taketohome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Read only here, so the values in force when the screen opened are used for every save.
        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");

        contact_data = (Contactmodal) getIntent().getSerializableExtra("contact_data");
        // Both flags default to false, so a launch without extras is a create that just closes
        // afterwards.
        isforupdate = getIntent().getBooleanExtra("isforupdate", false);
        taketohome = getIntent().getBooleanExtra("taketohome", false);

        etname = findViewById(R.id.etname);
        etemail = findViewById(R.id.etemail);
        etphone = findViewById(R.id.etphone);
        etmobile = findViewById(R.id.etmobile);
        etstreet = findViewById(R.id.etstreet);
        etstreet2 = findViewById(R.id.etstreet2);
        etcity = findViewById(R.id.etcity);
        etzip = findViewById(R.id.etzip);
        btsave = findViewById(R.id.btsave);
        btback = findViewById(R.id.btback);

        // Update mode needs both the flag and the contact. With the flag but no contact, the form
        // stays empty and SaveCustomer repeats the same test, so it creates instead.
        if (isforupdate && contact_data != null) {
            btsave.setText(R.string.update);
            fill(etname, contact_data.getName());
            fill(etemail, contact_data.getEmail());
            fill(etphone, contact_data.getPhone());
            fill(etmobile, contact_data.getMobile());
            fill(etstreet, contact_data.getStreet());
            fill(etstreet2, contact_data.getStreet2());
            fill(etcity, contact_data.getCity());
            fill(etzip, contact_data.getZip());
        }

        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required. A name of spaces alone counts as empty, but a valid
                // name is sent untrimmed.
                if (etname.getText().toString().trim().equals("")) {
                    Toast.makeText(NewCustomerActivity.this, R.string.PleaseEnterName, Toast.LENGTH_SHORT).show();
                } else {
                    SaveCustomer();
                }
            }
        });
        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; nothing is sent.
                onBackPressed();
            }
        });
    }

    /**
     * An empty Odoo field arrives as the text "false" and is shown as an empty box.
     */
    private void fill(EditText et, String value) {
        // value must not be null, since equals is called on it. For example, "false" shows as an
        // empty box while "Main St" is shown as is.
        et.setText(value.equals("false") ? "" : value);
    }

    /**
     * Creates the partner, or updates contact_data's record. Empty boxes are sent as false, so the
     * record reads back "false" like any other empty Odoo field.
     */
    private void SaveCustomer() {
        JSONObject vals = new JSONObject();
        try {
            // The name is never turned into false, because the click handler has already refused a
            // blank name.
            vals.put("name", etname.getText().toString());
            put(vals, "email", etemail);
            put(vals, "phone", etphone);
            put(vals, "mobile", etmobile);
            put(vals, "street", etstreet);
            put(vals, "street2", etstreet2);
            put(vals, "city", etcity);
            put(vals, "zip", etzip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String save_customer_url;
        // Decided once and made final, so the response listener uses the same mode the URL was
        // built for.
        final boolean update = isforupdate && contact_data != null;
        if (update) {
            // Uri.encode escapes the JSON's braces, quotes and spaces so they fit in the query. db
            // and token are inserted without encoding.
            save_customer_url = emailurl + "/api/res.partner/update/" + contact_data.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(vals.toString());
        } else {
            save_customer_url = emailurl + "/api/res.partner/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(vals.toString());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, save_customer_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("req_save_customer", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if status is missing, and after a create also if
                            // data.id is missing. The catch below only logs, so the form then
                            // stays open with no message.
                            if (jsonObject.getString("status").equals("1")) {
                                if (!update) {
                                    // Hands the new customer back to the contract form, as a pick does.
                                    SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                                    editor.putString("contact_id", jsonObject.getJSONObject("data").getString("id"));
                                    editor.putString("contact_name", etname.getText().toString());
                                    editor.apply();
                                }
                                if (taketohome) {
                                    Intent intent = new Intent(NewCustomerActivity.this, MainActivity.class);
                                    // With CLEAR_TOP, an existing MainActivity in the task has the
                                    // screens above it removed, so the user returns to that home
                                    // screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                // Runs whether or not home was opened, so a successful save always
                                // closes this form.
                                finish();
                            } else {
                                String error = jsonObject.getString("error");
                                Log.i("parse_error", error);
                                Toast.makeText(NewCustomerActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses land here. The form keeps its
                        // contents, so pressing save again retries.
                        Toast.makeText(NewCustomerActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(NewCustomerActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void put(JSONObject vals, String key, EditText et) throws JSONException {
        String text = et.getText().toString();
        // The cast makes the expression an Object, so put(String, Object) stores either Boolean
        // false or the text. Text of only spaces is not empty and is sent as is.
        vals.put(key, text.equals("") ? (Object) false : text);
    }
}
