/*
 * Shows the goods entries of one contract, grouped by date, and lets the user add an entry or edit
 * one in a bottom-sheet dialog. onCreate reads the server base, token and db from the "Login"
 * preferences and the contract id from the intent. It must run first, because every request builds
 * its URL from those fields. Each request goes through Volley. After the create, update, mark-read
 * and unlink requests succeed, getgoodsitem reloads the list, and the list is always rebuilt from
 * the server response. The dialogs share state with the send step: they write qty,
 * goodsdescription, addmaterialbtn, goodsurl and goodsmodel, and the send step reads them back.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysalia.volxfastscrollsample.InterfaceClasses.GoodsInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the SwipeRefreshLayout listener, a pull-down gesture reaches onRefresh. The activity is also
 * passed as the GoodsInterface argument to NewGoodsAdapter, so row events from the adapter reach
 * onGoodsData.
 */
public class GoodsActivity extends AppCompatActivity implements  SwipeRefreshLayout.OnRefreshListener , GoodsInterface {
    TextView contractname;
    String contractid;
    UserModel1 mDataset;
    Button back;
    /**
     * Filled from preferences in onCreate. A key that is missing yields "", so the URL then starts
     * with the bare path.
     */
    String JSON_URL,emailurl,token,db;
    ListView goodslist;
    private ProgressDialog pDialog;
    Button addmaterialbtn;
    EditText qty,goodsdescription;
    RelativeLayout la;
    /**
     * The click handler writes goodsurl just before it calls goodsjsondataadd, and that method
     * reads the field. Building the URL and sending it must therefore stay in that order.
     */
    String goodsurl,editqty,editdescription;
    /**
     * Parallel to datelist: datelist.get(i) is the date header for the entries in MainList.get(i).
     * Both lists are replaced with new empty lists at the start of each successful response.
     */
    ArrayList<ArrayList<Goodsmodel>> MainList ;
    ArrayList<String> datelist;
    SwipeRefreshLayout swip;
    NewGoodsAdapter goodsadapter;
    int position;
    /**
     * The entry last passed to onGoodsData. The update branch of either dialog builds its URL from
     * getId(), so this field must be set before that branch runs.
     */
    Goodsmodel goodsmodel;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the mybutton item, which onOptionsItemSelected checks for.
        getMenuInflater().inflate(R.menu.item_add_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens an empty dialog for a new entry. No label is set here, so the button keeps the
        // text from custom_dialogbox_goods.
        if (item.getItemId() == R.id.mybutton) {
            final BottomSheetDialog dialog = new BottomSheetDialog(GoodsActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialogbox_goods);
            // The shared fields are pointed at this dialog's views, so the button handler below
            // reads this dialog's input.
            qty = dialog.findViewById(R.id.qty);
            goodsdescription = dialog.findViewById(R.id.goodsdescription);
            addmaterialbtn = dialog.findViewById(R.id.addmaterial);

            goodsdescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a field switches the dialog window to resize mode, so the keyboard
                    // shrinks the sheet instead of covering the inputs. The activity itself uses
                    // pan mode, set in onCreate.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });
            qty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });

            addmaterialbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editqty = String.valueOf(qty.getText());
                    editdescription = String.valueOf(goodsdescription.getText());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden with the token of the activity's root layout before
                    // the request is sent.
                    imm.hideSoftInputFromWindow(la.getWindowToken(), 0);
                    JSONObject allobject = null;
                    try {
                        // Every value goes in as a string. For example, qty "3", description
                        // "Bolts" and contract "42" give
                        // {"description":"Bolts","contract_id":"42","qty":"3"}.
                        allobject = new JSONObject();
                        allobject.put("description", editdescription);
                        allobject.put("contract_id", contractid);
                        allobject.put("qty", editqty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The action is chosen by comparing the button label with the Addmaterial
                    // string. A label equal to it means create; any other label means update of
                    // goodsmodel.
                    if (addmaterialbtn.getText().equals(getResources().getString(R.string.Addmaterial))) {
                        // The values are URI-encoded so the JSON braces and quotes survive inside
                        // the create_vals query parameter.
                        goodsurl = emailurl + "/api/goods.timesheet/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(allobject.toString());
                    } else {
                        goodsurl = emailurl + "/api/goods.timesheet/update/" + goodsmodel.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(allobject.toString());
                    }
                    // the query holds the session token, so only the path is logged
                    Log.i("goods_url", goodsurl.split("\\?")[0]);


                    // The request is sent with the goodsurl built above, and the list reloads on
                    // success. The inputs are cleared and the dialog is closed at once, without
                    // waiting for the response.
                    goodsjsondataadd(allobject);
                    qty.setText("");
                    goodsdescription.setText("");
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
        // Returns the base result for every item, including mybutton.
        return super.onOptionsItemSelected(item);    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        // The activity pans, not resizes, under the keyboard. Each dialog switches its own window
        // to resize when a field is tapped.
        GoodsActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        // The intent must carry extras with "cid3", "key3" and "json3". If no extras were put,
        // getExtras() returns null and this line throws.
        contractid = getIntent().getExtras().getString("cid3");
        position = getIntent().getExtras().getInt("key3");
        // The header name comes from this serialized UserModel1, so a missing "json3" extra fails
        // at the setText below.
        mDataset = (UserModel1) getIntent().getExtras().getSerializable("json3");
        JSON_URL = emailurl+"/api/goods.timesheet/search?token="+token+"&db="+db+"&domain=[('contract_id','='," + contractid + ")]&fields=['description','qty','is_read','user_initials','create_date']";
        // Non-cancelable, so while it shows the user cannot dismiss it with back. getgoodsitem
        // shows and hides it around parsing.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);
        contractname = findViewById(R.id.contactname);
        la = findViewById(R.id.la);
        goodslist = findViewById(R.id.listView2);
        back = findViewById(R.id.backbtn);
        swip = findViewById(R.id.swiperefresh);

        contractname.setText(mDataset.getName());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(la.getWindowToken(), 0);
                onBackPressed();


            }
        });


        swip.setOnRefreshListener(this);

        // Posting delays the first load and the refresh spinner until the layout is attached to
        // the window.
        swip.post(new Runnable() {
            @Override
            public void run() {
                getgoodsitem();
                swip.setRefreshing(true);
            }
        });
        // Marks every entry of this contract as read. Its success triggers one more reload, so a
        // fresh start loads the list from onResume, from the posted runnable and after this call.
        CallReadAll();



    }

    /**
     * Sends the create or update held in goodsurl as a GET. On success the list reloads; a failed
     * request is shown. Each call creates its own RequestQueue.
     */
    private void goodsjsondataadd(final JSONObject allobject) {
        // A GET whose create or update data travels entirely in the URL query.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, goodsurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("goodsresponse", response);
                        getgoodsitem();



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The user sees a short failure toast. The list is not reloaded.
                        Toast.makeText(GoodsActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();

                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }
    /**
     * Marks a single entry read and reloads on success.
     */
    private  void CallRead(String timesheet_id){
        // timesheet_id is inserted into the path unencoded. The update value is the encoded text
        // {"is_read": '1'}.
        String req_readtimesheet = emailurl + "/api/goods.timesheet/update/" + timesheet_id + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        Log.i("req_readed", req_readtimesheet.split("\\?")[0]);
        // A POST, but all data sits in the URL, so no request body is built here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readtimesheet,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);
                        getgoodsitem();
                    }
                },
                new Response.ErrorListener() {
                    // A failure is ignored: no message is shown and no reload happens.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void getgoodsitem() {
         // The contract id is spliced into the domain filter without encoding. For example,
         // contractid "42" gives domain=[('contract_id','=',42)].
         String url = emailurl+"/api.contract.goods?token="+token+"&db="+db+"&domain=[('contract_id','='," + contractid + ")]";
        // Starts the spinner so a programmatic reload looks like a pull-down refresh.
        swip.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The lists are replaced before parsing. If parsing then fails, the
                        // previous adapter stays on screen while these fields hold partial data.
                        MainList = new ArrayList<>();
                        datelist = new ArrayList<>();
                        Log.i("goods_response", response);
                        Gson gson = new Gson();
                        try {
                            // Shown and hidden within this handler, and hidden on both the success
                            // path and the exception path.
                            showpDialog();

                            JSONObject obj = new JSONObject(response);

                            // The value is ignored. The call only makes a response without
                            // "status" throw and skip the rebuild.
                            obj.getString("status");



                            // The expected shape is
                            // {"status":…,"data":[{"date":…,"data":[entry,…]},…]}. For example,
                            // two date groups give datelist and MainList two elements each.
                            JSONArray jsonArr = obj.getJSONArray("data");
                            String date;
                            for (int i = 0; i < jsonArr.length(); i++) {

                                date = jsonArr.getJSONObject(i).getString("date");
                                datelist.add(date);

                                JSONArray subjsonArr = jsonArr.getJSONObject(i).getJSONArray("data");
                                ArrayList<Goodsmodel> item_timesheet = new ArrayList<>();
                                for (int j=0;j<subjsonArr.length();j++){
                                    // Gson fills Goodsmodel fields whose names match the entry
                                    // keys (qty, id, description, is_read, user_initials,
                                    // create_date). A key that is missing leaves that field null.
                                    Goodsmodel timesheet = gson.fromJson(subjsonArr.getJSONObject(j).toString(),Goodsmodel.class);
                                    item_timesheet.add(timesheet);

                                }
                                MainList.add(item_timesheet);
                            }
                            // A new adapter is built on every load, with this activity as its
                            // callback. The goodsadapter field is not used.
                            NewGoodsAdapter goodsadapder = new NewGoodsAdapter(GoodsActivity.this , datelist, MainList , GoodsActivity.this);
                            goodslist.setAdapter(goodsadapder);
                            Log.i("final_data" , datelist.toString());
                            hidepDialog();

                         }catch(JSONException e){
                            e.printStackTrace();
                            hidepDialog();

                         }
                        // Placed after the try/catch so the spinner stops after a parse failure as
                        // well as after success. The error listener covers network failure.
                        swip.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swip.setRefreshing(false);
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * The isShowing check makes repeated calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Like showpDialog, dismissing a dialog that is already hidden does nothing.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();

    }

    @Override
    public void onRefresh() {
        getgoodsitem();
    }


    @Override
    public void onResume() {
       // Reloads every time the activity returns to the foreground, including right after
       // onCreate.
       getgoodsitem();
        super.onResume();
    }

    private void delete(String id) {
        // A GET to the unlink path for this id. The id is inserted unencoded.
        String url =emailurl+"/api/goods.timesheet/unlink/"+id+"?token="+token+"&db="+db;


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ballresponse",response);
                        // Goes through onRefresh, which simply calls getgoodsitem.
                        onRefresh();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
 }

    @Override
    public void onGoodsData(Goodsmodel Modelgoods,Boolean islongclick) {
        // Stored before branching, so the update URL later built in the dialog uses this entry's
        // id.
        goodsmodel = Modelgoods;
        if(islongclick){
            getgoodsitem();
        }else{
            final BottomSheetDialog dialog = new BottomSheetDialog(GoodsActivity.this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialogbox_goods);
            qty = dialog.findViewById(R.id.qty);
            goodsdescription = dialog.findViewById(R.id.goodsdescription);
            addmaterialbtn = dialog.findViewById(R.id.addmaterial);
            qty.setText(goodsmodel.getQty());
            goodsdescription.setText(goodsmodel.getDescription());
            // The relabel makes the label check below pick the update branch, as long as the two
            // strings differ.
            addmaterialbtn.setText(getResources().getString(R.string.Updatematerial));
            goodsdescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });
            qty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });

            addmaterialbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editqty = String.valueOf(qty.getText());
                    editdescription = String.valueOf(goodsdescription.getText());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(la.getWindowToken(), 0);
                    JSONObject allobject = null;
                    try {
                        allobject = new JSONObject();
                        allobject.put("description", editdescription);
                        allobject.put("contract_id", contractid);
                        allobject.put("qty", editqty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (addmaterialbtn.getText().equals(getResources().getString(R.string.Addmaterial))) {
                        goodsurl = emailurl + "/api/goods.timesheet/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(allobject.toString());
                    } else {
                        // For example, an entry with id "7" gives the path
                        // /api/goods.timesheet/update/7 with the encoded values in update_vals.
                        goodsurl = emailurl + "/api/goods.timesheet/update/" + goodsmodel.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(allobject.toString());
                    }
                    // the query holds the session token, so only the path is logged
                    Log.i("goods_url", goodsurl.split("\\?")[0]);


                    goodsjsondataadd(allobject);
                    qty.setText("");
                    goodsdescription.setText("");
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }


    private void CallReadAll(){
        // A bulk update with no id in the path: the domain selects every entry of the contract.
        // The values and the domain are inserted unencoded.
        String req_readgoods = emailurl + "/api/goods.timesheet/update?db=" + db + "&token=" + token + "&update_vals={'is_read':'1'}&domain=[('contract_id','='," + contractid + ")]";
        Log.i("req_readed", req_readgoods.split("\\?")[0]);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readgoods,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);
                        getgoodsitem();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(GoodsActivity.this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }
}
