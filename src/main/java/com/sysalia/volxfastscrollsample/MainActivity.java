/*
 * Binds five buttons to this activity as their shared click handler in onCreate. onClick then maps
 * the pressed view to an activity class by reference and starts it with a plain Intent.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Home screen: one button for each screen that needs no extras.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate. onClick compares against these references, so they must be set before
     * any click arrives.
     */
    Button btcontacts, btcontracts, btclosecontracts, btpurchase, btsetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btcontacts = (Button) findViewById(R.id.btcontacts);
        btcontracts = (Button) findViewById(R.id.btcontracts);
        btclosecontracts = (Button) findViewById(R.id.btclosecontracts);
        btpurchase = (Button) findViewById(R.id.btpurchase);
        btsetting = (Button) findViewById(R.id.btsetting);
        btcontacts.setOnClickListener(this);
        btcontracts.setOnClickListener(this);
        btclosecontracts.setOnClickListener(this);
        btpurchase.setOnClickListener(this);
        btsetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        // Views are compared by identity with the fields. Any view that matches none of the first
        // four, btsetting included, falls to the last branch and opens SettingActivity.
        if (v == btcontacts) {
            screen = ContactActivity.class;
        } else if (v == btcontracts) {
            screen = ContractsActivity.class;
        } else if (v == btclosecontracts) {
            screen = CloseContractActivity.class;
        } else if (v == btpurchase) {
            screen = PurchaseActivity.class;
        } else {
            screen = SettingActivity.class;
        }
        // The Intent carries no extras, and the same call serves all five buttons.
        startActivity(new Intent(MainActivity.this, screen));
    }
}
