/*
 * Shows a swipe-to-refresh list of purchase lines grouped by date and lets the user create or edit
 * lines in a bottom sheet. The list comes from a server whose base URL, db name and token are read
 * from the "Login" shared preferences. Every server call is a Volley StringRequest on its own new
 * RequestQueue, with the token in the query string. Each successful create, update or mark-read
 * response calls getPurchaseList to reload. getPurchaseList parses the reply into two parallel
 * lists, dates and per-date items, and gives them to NewPurchaseAdapter. Item taps come back
 * through onPurchaseData, which stores the tapped model in click_purchase_model for the update
 * URL.
 */
package com.sysalia.volxfastscrollsample;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysalia.volxfastscrollsample.InterfaceClasses.PurchaseInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener,PurchaseInterface {
    Button backbtn;
    ListView purchase_listview;
    PurchaseListAdapter adapter;
    /**
     * Server base URL, access token and database name, copied from shared preferences in onCreate;
     * every request URL is built from these three.
     */
    String token, emailurl, db;
    ArrayList<PurchaseModel> purchase_list;
    SwipeRefreshLayout swip;
    LinearLayout linear;
    /**
     * datelist and MainList are parallel: datelist.get(i) is the date heading for the items in
     * MainList.get(i). Both are replaced with new lists on each successful list response.
     */
    ArrayList<String> purchaseid_list;
    ArrayList<String> datelist;
    EditText qty,purchasedescription;
    Button add;
    ArrayList<ArrayList<PurchaseModel>> MainList;
    private ProgressDialog pDialog;
    /**
     * Model from the last onPurchaseData call. The update branch of either dialog reads its id
     * when the button is pressed, not when the dialog opens.
     */
    PurchaseModel click_purchase_model;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_add_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The add menu item opens an empty bottom sheet. The button keeps the label from the
            // layout, and the comment on the label check explains how that label picks create or
            // update.
            case R.id.mybutton: {
                final BottomSheetDialog  dialog = new BottomSheetDialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custom_dialogbox_purchase);
                // These activity fields are reassigned on every dialog open, so the click
                // listeners below always read the views of the most recently opened dialog.
                qty = (EditText)dialog.findViewById(R.id.qty);
                purchasedescription = (EditText)dialog.findViewById(R.id.purchasedescription);
                add=(Button)dialog.findViewById(R.id.addmaterial);
                qty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches the dialog window to resize mode once a field is tapped, so the
                        // sheet is laid out again above the soft keyboard. The activity window
                        // itself stays in pan mode.
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    }
                });
                purchasedescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                });
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String etquantity=qty.getText().toString();
                        String etdescription=purchasedescription.getText().toString();
                        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard through the token of the activity's root layout
                        // window, not the dialog's window.
                        imm.hideSoftInputFromWindow(linear.getWindowToken(), 0);
                        JSONObject reqobject = null;
                        try {
                            // Both values are sent as strings exactly as typed. An empty field
                            // sends an empty string and is not rejected here.
                            reqobject = new JSONObject();
                            reqobject.put("name", etdescription);
                            reqobject.put("qty", etquantity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String url;
                        // The button label alone chooses create or update, so any label other than
                        // AddPurchase takes the update path and needs click_purchase_model to be
                        // set.
                        if (add.getText().equals(getResources().getString(R.string.AddPurchase))) {
                            // Create call: the JSON is URL-encoded into create_vals. For example,
                            // name "Paper" with qty "2" becomes {"name":"Paper","qty":"2"} and is
                            // then percent-encoded.
                            url = emailurl + "/api/purchase.line.zclick/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(reqobject.toString());
                        } else {
                            url = emailurl + "/api/purchase.line.zclick/update/" + click_purchase_model.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(reqobject.toString());
                        }
                        // The request runs asynchronously. The fields are cleared and the dialog
                        // closed straight away, without waiting for the server's reply.
                        getResponse(url,reqobject);
                        // Logs the URL with the token value replaced by asterisks.
                        Log.i("purchase_add_update_url",url.replace("&token=" + token, "&token=***"));
                        qty.setText("");
                        purchasedescription.setText("");
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;

            }
        }
        // The handled item also falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode for the activity window; only the dialogs switch their own window to resize
        // mode.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_purchase);
        backbtn = (Button) findViewById(R.id.back);
        purchase_listview = (ListView) findViewById(R.id.listView2);
        linear = (LinearLayout) findViewById(R.id.linear);
        swip = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Missing preferences default to empty strings, and they are not checked before the URLs
        // are built.
        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        // A non-cancelable progress dialog, shown and hidden only through showpDialog and
        // hidepDialog.
        pDialog.setCancelable(false);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(linear.getWindowToken(), 0);

                onBackPressed();
            }
        });
        swip.setOnRefreshListener(this);
        // Posted so the refresh indicator is set after the layout is attached and measured;
        // getPurchaseList also turns it on itself.
        swip.post(new Runnable() {
            @Override
            public void run() {
                swip.setRefreshing(true);
                getPurchaseList();
                swip.setRefreshing(true);


            }
        });
        // Marks every line as read on the server. Its success reply triggers yet another reload,
        // so a fresh start can request the list from this call, the posted runnable and onResume.
        CallReadAll();

    }

    private void CallRead(String purchase_id) {
        String req_readitem = emailurl + "/api/purchase.line.zclick/update/" + purchase_id + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        Log.i("req_readed", req_readitem.replace("&token=" + token, "&token=***"));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readitem,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);
                        getPurchaseList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //Creating a Request Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void Delete_purchaseitem(String delete_item_url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_item_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("delete_multi_response", response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //Creating a Request Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Shared by both dialogs for create and update. It uses GET whichever branch built the URL,
     * reloads the list on success and shows a toast on failure.
     */
    private void getResponse(String url, JSONObject allobject) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("get_response", response);
                        getPurchaseList();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(PurchaseActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        //Creating a Request Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the whole grouped list. The spinner is turned on here and turned off on success, on a
     * parse error and on a network error. A network error leaves the current list as it is and
     * shows no message.
     */
    private void getPurchaseList() {
        String purchase_list_url = emailurl + "/api.purchase?token=" + token + "&db=" + db;
        // The token comes first in this URL, so the mask matches "?token=" up to the next "&"
        // rather than "&token=".
        Log.i("purchase_list_url", purchase_list_url.replace("?token=" + token + "&", "?token=***&"));
        swip.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, purchase_list_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Fresh lists for every reply, so overlapping refreshes never append to each
                // other's data.
                MainList = new ArrayList<ArrayList<PurchaseModel>>();
                datelist = new ArrayList<String>();

                Log.i("purchase_response", response);
                Gson gson = new Gson();
                try {
                    showpDialog();
                    JSONObject obj = new JSONObject(response);
                    // The status value is thrown away, but a missing "status" key throws
                    // JSONException and skips the rest of the parsing.
                    obj.getString("status");
                    JSONArray jsonArr = obj.getJSONArray("data");
                    // Expected shape: data is an array of {date, data:[items]}. For example, two
                    // groups holding 2 and 1 items give datelist of size 2 and MainList
                    // [[a,b],[c]].
                    for (int i = 0; i < jsonArr.length(); i++) {
                        String date_purchase = jsonArr.getJSONObject(i).getString("date");
                        datelist.add(date_purchase);
                        JSONArray subjsonArr = jsonArr.getJSONObject(i).getJSONArray("data");
                        ArrayList<PurchaseModel> item_purchase = new ArrayList<>();
                        for (int j = 0; j < subjsonArr.length(); j++) {
                            // Each item object is serialized back to text and mapped onto
                            // PurchaseModel by Gson field names.
                            PurchaseModel purchaseModel = gson.fromJson(subjsonArr.getJSONObject(j).toString(), PurchaseModel.class);
                            item_purchase.add(purchaseModel);
                        }
                        MainList.add(item_purchase);
                    }
                    // This adapter is a new local object on each refresh. The activity is passed a
                    // second time in its role as PurchaseInterface.
                    NewPurchaseAdapter adapter=new NewPurchaseAdapter(PurchaseActivity.this,datelist,MainList,PurchaseActivity.this);
                    purchase_listview.setAdapter(adapter);
                    Log.i("final_data",datelist.toString() );
                    hidepDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hidepDialog();
                }
                swip.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swip.setRefreshing(false);
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void showpDialog() {
        // The isShowing checks let show and hide be called repeatedly without double-showing or
        // dismissing a closed dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Called by the swipe gesture; it simply reloads the full list.
     */
    @Override
    public void onRefresh() {
        getPurchaseList();
    }

    @Override
    public void onResume() {
        // Reloads every time the activity comes to the foreground, including the first start right
        // after onCreate.
        getPurchaseList();
        super.onResume();
    }

    private void delete(String id) {
        String delete_purchase_url = emailurl + "/api/purchase.line.zclick/unlink/" + id + "?db="+db+"&token="+token;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_purchase_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ballresponse", response);
                        onRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //Creating a Request Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Callback through PurchaseInterface. The model is stored before anything else because the
     * update URL reads click_purchase_model later. A long click only reloads the list; a short
     * click opens the edit sheet pre-filled with the item's values.
     */
    @Override
    public void onPurchaseData(PurchaseModel purchaseModel,Boolean islongclick) {
        this.click_purchase_model=purchaseModel;
        if(islongclick){
            getPurchaseList();

        }else {
            final BottomSheetDialog  dialog = new BottomSheetDialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialogbox_purchase);
            qty = (EditText)dialog.findViewById(R.id.qty);
            purchasedescription = (EditText)dialog.findViewById(R.id.purchasedescription);
            add=(Button)dialog.findViewById(R.id.addmaterial);
            qty.setText(click_purchase_model.getQty());
            purchasedescription.setText(click_purchase_model.getName());
            // Relabelling the button is what routes the shared add/update logic to the update
            // branch.
            add.setText(getResources().getString(R.string.UpdatePurchase));
            qty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });
            purchasedescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String etquantity=qty.getText().toString();
                    String etdescription=purchasedescription.getText().toString();
                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(linear.getWindowToken(), 0);
                    JSONObject reqobject = null;
                    try {
                        reqobject = new JSONObject();
                        reqobject.put("name", etdescription);
                        reqobject.put("qty", etquantity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String url;
                    // The label was just set to UpdatePurchase, so this takes the update branch
                    // unless the two string resources hold the same text.
                    if (add.getText().equals(getResources().getString(R.string.AddPurchase))) {
                        url = emailurl + "/api/purchase.line.zclick/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(reqobject.toString());

                    } else {
                        // The update URL embeds the id of the tapped model and the encoded
                        // name/qty JSON as update_vals.
                        url = emailurl + "/api/purchase.line.zclick/update/" + click_purchase_model.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(reqobject.toString());
                    }
                    getResponse(url,reqobject);
                    Log.i("purchase_add_update_url",url.replace("&token=" + token, "&token=***"));
                    qty.setText("");
                    purchasedescription.setText("");

                    // Dismissed without waiting for the reply; getResponse reloads the list or
                    // shows a toast when the server answers.
                    dialog.dismiss();


                }
            });
            dialog.show();
        }

    }
    /**
     * POSTs an update with no record id and is_read set to '1'. A success reloads the list, and
     * errors are ignored without any message.
     */
    private void CallReadAll() {
        String req_readpurchase=emailurl+"/api/purchase.line.zclick/update?db="+db+"&token="+token+"&update_vals={'is_read':'1'}";
        Log.i("req_readed",req_readpurchase.replace("&token=" + token, "&token=***"));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readpurchase,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE",response);
                        getPurchaseList();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        //Creating a Request Queue
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

}
