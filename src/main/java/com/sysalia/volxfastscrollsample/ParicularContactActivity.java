/*
 * Shows one contact's name, email, phone numbers and address from the serialized UserModel and
 * Contactmodal in the launching intent. Contact fields use the string "false" to mean absent, so
 * each field is checked against it before it is shown or joined into the address. Tapping the
 * address opens a map at the stored coordinates, and the update button hands the contact to
 * NewCustomerActivity in update mode. The state and country fields arrive as JSON array strings
 * and are split into string arrays.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class ParicularContactActivity extends AppCompatActivity {
    TextView mobile, mobile2, tvemail, address, contactname;
    Button back, btupdate;
    UserModel mDataset;

    String JSON_URL;
    Contactmodal contactmodel;
    String partner_longitude;
    String partner_latitude;
    String[] strArr;
    String[] strArr1;
    String country;
    String[] mArray;
    /**
     * Passed through unchanged to NewCustomerActivity, and false when the intent lacks it.
     */
    Boolean taketohome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paricularcontact);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        mDataset = (UserModel) getIntent().getExtras().getSerializable("json");
        contactmodel = (Contactmodal) getIntent().getExtras().getSerializable("contactmodel");
        taketohome=getIntent().getBooleanExtra("taketohome",false);
        mobile = (TextView) findViewById(R.id.mobile);
        mobile2 = (TextView) findViewById(R.id.mobile2);
        tvemail = (TextView) findViewById(R.id.tvemail);
        address = (TextView) findViewById(R.id.address);
        contactname = (TextView) findViewById(R.id.contactname);
        back = (Button) findViewById(R.id.back);
        btupdate = (Button) findViewById(R.id.btupdate);

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        String emailurl = tokendata.getString("emailurl", "");
        String token = tokendata.getString("token", "");
        String db = tokendata.getString("db", "");
        JSON_URL = emailurl + "/api/res.partner/search?token=" + token + "&db=" + db +
                "&fields=['name','phone','mobile','street', 'street2', 'city','zip','state_id','country_id']";

        // The name comes from UserModel, while every other field comes from Contactmodal.
        contactname.setText(mDataset.getName());
        tvemail.setText(contactmodel.getEmail());
        // When the value is "false", the view keeps its layout text instead of showing the word.
        if (!contactmodel.getMobile().equals("false")) {
            mobile.setText(contactmodel.getMobile());
        }
        if (!contactmodel.getPhone().equals("false")) {
            mobile2.setText(contactmodel.getPhone());
        }
        btupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParicularContactActivity.this, NewCustomerActivity.class);
                intent.putExtra("contact_data", contactmodel);
                intent.putExtra("isforupdate",true);
                intent.putExtra("taketohome",taketohome);
                startActivity(intent);

            }
        });


        String countryarray = contactmodel.getCountry_id();
        String statearray = contactmodel.getState_id();

        JSONArray jsonArray = null;
        JSONArray jsonArray1 = null;
        // country_id holds a JSON array string. Each element is copied into strArr as text, and
        // the element at index 1 is read further down; state_id is handled the same way into
        // strArr1.
        if (!contactmodel.getCountry_id().equals("false")) {
            try {
                jsonArray = new JSONArray(countryarray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            strArr = new String[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    strArr[j] = jsonArray.getString(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!contactmodel.getState_id().equals("false")) {
            try {
                jsonArray1 = new JSONArray(statearray);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            strArr1 = new String[jsonArray1.length()];
            for (int j = 0; j < jsonArray1.length(); j++) {
                try {
                    strArr1[j] = jsonArray1.getString(j);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String statename, countryname;
        if (!contactmodel.getState_id().equals("false")) {
            statename = "," + strArr1[1];
        }
        if (!contactmodel.getCountry_id().equals("false")) {
            countryname = "," + strArr[1];
        }
        // Each part after the street gets a leading comma only when it is present. For street
        // "Main St", street2 "false", city "Lyon" and zip "69001" the address is "Main
        // St,Lyon,69001". When the street is "false" but the city is set, the text starts with a
        // comma.
        String city, zip, street2, street1;
        if (contactmodel.getCity().equals("false")) {
            city = "";
        } else {
            city = "," + contactmodel.getCity();
        }
        if (contactmodel.getZip().equals("false")) {
            zip = "";
        } else {
            zip = "," + contactmodel.getZip();
        }

        if (contactmodel.getStreet().equals("false")) {
            street1 = "";
        } else {
            street1 = contactmodel.getStreet();
        }
        if (contactmodel.getStreet2().equals("false")) {
            street2 = "";
        } else {
            street2 = "," + contactmodel.getStreet2();
        }

        address.setText(street1 + street2 + city + zip);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String uri;
                String urlAddress;

                // Both coordinates must differ from the string "0.0"; otherwise a tap on the
                // address does nothing.
                if(!contactmodel.getPartner_latitude().equals("0.0")&& !contactmodel.getPartner_longitude().equals("0.0")) {
                    // partner_longitude receives the latitude and partner_latitude receives the
                    // longitude, so the URI below reads loc:latitude,longitude.
                    partner_longitude = contactmodel.getPartner_latitude();
                    partner_latitude = contactmodel.getPartner_longitude();
                    uri = "http://maps.google.com/maps?q=loc:" + partner_longitude + "," + partner_latitude;
                    urlAddress = "http://maps.google.co.in/maps?q=" + street1 + street2 + city + zip;
                    // ACTION_VIEW on an http URI leaves the choice of map app or browser to the
                    // system.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
