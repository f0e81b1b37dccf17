/*
 * Shows one contract's timesheet entries grouped by date, with a total of their times, and lets
 * the user add or edit an entry in a bottom sheet. onCreate reads the server base URL, token and
 * db from the "Login" preferences, and the contract id, user id and contract model from intent
 * extras; every request URL is built from these fields. Reads go through timesheetlist, which
 * fetches the grouped JSON, fills datelist and MainList for NewTimeSheetAdapter and sums the
 * times. Each successful write (save, delete, mark-read) calls back into it. The add and edit
 * sheets share the view fields and output1, so only the sheet opened last is bound; the button
 * text picks create or update.
 */
package com.sysalia.volxfastscrollsample;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysalia.volxfastscrollsample.InterfaceClasses.CallbackCalendar;
import com.sysalia.volxfastscrollsample.InterfaceClasses.TimeSheetInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CallbackCalendar, TimeSheetInterface {
    Button addtimesheet, backbtn;
    /**
     * Base URL, session token, database name and contract id, set once in onCreate and
     * concatenated into every request URL.
     */
    String JSON_URL, emailurl, token, db, contractid;
    /**
     * txtDate and txtTime are rebound to the views of whichever bottom sheet was opened last, so
     * listeners always write to the current sheet.
     */
    TextView contractname, txtDate, txtTime;
    ListView timelist;
    UserModel1 mDataset;
    /**
     * Values read from the open sheet on submit; user_id comes from the "user_id" intent extra and
     * is sent with every save.
     */
    String ctime, cdate, cdescription, user_id;
    /**
     * Picker state, overwritten from the current calendar just before each picker opens.
     */
    private int mYear, mMonth;
    private int mDay, mHour, mMinute;
    RelativeLayout mainLayout;
    EditText descriptiontxt;
    /**
     * Entry last passed in by the adapter through onTimeData; its id selects the record in the
     * update URL.
     */
    TimeSheetModel timeSheetModel;
    /**
     * One inner list of entries per date, kept parallel by index to datelist; both are rebuilt on
     * each list response.
     */
    ArrayList<ArrayList<TimeSheetModel>> MainList;
    ArrayList<String> datelist;
    TextView tvtotaltime;
    SwipeRefreshLayout swip;
    int position;
    /**
     * Time from the last picker as "HH:mm:ss", or null until a time is picked in the current
     * sheet; each sheet resets it on opening.
     */
    String output1;
    /**
     * Non-cancelable wait dialog shown while a list response is parsed.
     */
    private ProgressDialog pDialog;
    //menu item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the R.id.mybutton item that opens the add sheet in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.item_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shared by both sheets; it writes to whichever txtTime is bound now, and keeps the seconds
     * form in output1 for the request.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // For example, hour 9 and minute 5 give "09:05:00" here and "09:05" on screen.
            output1 = String.format("%02d:%02d", hour, minute) + ":00";

            String output = String.format("%02d:%02d", hour, minute);
            txtTime.setText(output);
            txtTime.clearFocus();
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        // Other menu items fall through to the superclass call at the end.
        if (id == R.id.mybutton) {

            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            // Cleared so a time picked in an earlier sheet isn't sent with this one.
            output1 = null;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialogbox);
           txtTime = (TextView) dialog.findViewById(R.id.time1); //selected time
            // default duration of one hour
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            Date date=null;
            try {
                // "01:00" parses to a Date at one o'clock; formatting it back shows "01:00" as the
                // default duration.
                date = sdf1.parse("01:00");
            } catch (ParseException e1) {
            }

            txtTime.setText(new SimpleDateFormat("HH:mm", Locale.US).format(date));
            txtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);

                    // The picker opens at the current hour, with the current minute plus 30 passed
                    // through getRoundedMinute; the last argument true selects 24-hour mode.
                    CustomTimePickerDialog
                            timePickerDialog = new CustomTimePickerDialog(TimeSheetActivity.this, timeSetListener,
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance().get(Calendar.MINUTE) + 30), true);
                    timePickerDialog.setTitle("2. Select Time");
                    timePickerDialog.show();
                }
            });

            // Captured once when the sheet opens, so the date picker below starts at that day
            // however late it is clicked.
            final Calendar c = Calendar.getInstance();

            txtDate = (TextView) dialog.findViewById(R.id.date);//selecteddate
            // The default date is today in zero-padded "yyyy-MM-dd" form.
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String current_date = sdf.format(c.getTime());

            txtDate.setText(current_date);
            txtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get Current Date

                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);


                    DatePickerDialog datePickerDialog = new DatePickerDialog(TimeSheetActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // The picker month is zero-based, hence the +1; parts are not
                                    // padded, so month index 2, day 5 gives "...-3-5" rather than
                                    // "...-03-05".
                                    txtDate.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);
                                    txtDate.clearFocus();
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            });

            descriptiontxt = (EditText) dialog.findViewById(R.id.description);

            descriptiontxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the description switches the sheet to resize mode, so its window
                    // shrinks to fit above the keyboard.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                }
            });
            // The button keeps its layout text in the add sheet; that text is compared at the
            // create/update choice below.
            addtimesheet = (Button) dialog.findViewById(R.id.addtimessheet);

            addtimesheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the main layout's window token before the sheet is
                    // dismissed.
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    ctime = (String) txtTime.getText();
                    cdate = (String) txtDate.getText();
                    // String.valueOf turns the Editable into plain text for the JSON body.
                    cdescription = String.valueOf(descriptiontxt.getText());
                    JSONObject Allobject = null;
                    try {
                        Allobject = new JSONObject();
                        Allobject.put("date", cdate);
                        Allobject.put("description", cdescription);
                        Allobject.put("contract_id", contractid);
                        // output1 is null until a time is picked in this sheet. Until then, ":00"
                        // is appended to the displayed HH:mm to match the HH:mm:ss form.
                        if (output1 == null) {
                            Allobject.put("time", txtTime.getText().toString() + ":00");
                        } else {
                            Allobject.put("time", output1);
                        }
                        Allobject.put("user_id", user_id);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String url;
                    // Create when the button still reads the AddTimeSheet string, otherwise update
                    // the entry held in timeSheetModel. The JSON is URI-encoded into create_vals
                    // or update_vals as a query parameter.
                    if (addtimesheet.getText().equals(getResources().getString(R.string.AddTimeSheet))) {
                        url = emailurl + "/api/contract.timesheet/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(Allobject.toString());
                    } else {
                        url = emailurl + "/api/contract.timesheet/update/" + timeSheetModel.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(Allobject.toString());
                    }
                    // The token is replaced by "***" before the URL is logged.
                    Log.i("timesheet_requrl", url.replace("&token=" + token, "&token=***"));

                    // The request runs asynchronously; the sheet is cleared and dismissed at once,
                    // and the list reloads only when the response succeeds.
                    savetimesheet(url);

                    txtTime.setText("");
                    txtDate.setText("");
                    descriptiontxt.setText("");
                    dialog.dismiss();


                }
            });
            dialog.show();

        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);
        // Pan mode for the activity; the sheets switch their own window to resize when the
        // description is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Missing preference keys fall back to empty strings, which then appear as-is in every
        // URL.
        SharedPreferences tokendata = getSharedPreferences("Login", Context.MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        //Bundle intent
        contractid = getIntent().getExtras().getString("cid");
        user_id = getIntent().getExtras().getString("user_id");
        // The domain filter goes in raw, not URL-encoded; contract id 7 gives
        // domain=[('contract_id','=',7)].
        JSON_URL = emailurl + "/api.contract.timesheet?token=" + token + "&db=" + db + "&domain=[('contract_id','='," + contractid + ")]";

        contractname = (TextView) findViewById(R.id.contactname);
        timelist = (ListView) findViewById(R.id.listView1);
        backbtn = (Button) findViewById(R.id.backbtn);
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        swip = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        position = getIntent().getExtras().getInt("key2");
        tvtotaltime = (TextView) findViewById(R.id.tvtotaltime);
        mDataset = (UserModel1) getIntent().getExtras().getSerializable("json2");

        // The contract title comes from the UserModel1 extra's name.
        contractname.setText(mDataset.getName());
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-----------------keyboard hide--------------------------------------
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                onBackPressed();
                //------------------------------------------------------------------------------
            }
        });
        // A swipe calls onRefresh, which reloads the list.
        swip.setOnRefreshListener(this);
        // Posted so the spinner is set after the layout is attached; timesheetlist turns it off
        // again when its response arrives.
        swip.post(new Runnable() {
            @Override
            public void run() {
                swip.setRefreshing(true);
                timesheetlist();
                swip.setRefreshing(true);
            }
        });

        // Marks every entry of this contract as read, then reloads the list on success. Together
        // with the posted load above and onResume, the list is requested several times at startup,
        // and each response replaces the adapter.
        CallReadAll();
    }

    /**
     * POSTs one update with is_read set to '1' for all entries matching the contract domain;
     * errors are ignored and the list isn't reloaded then.
     */
    private void CallReadAll() {
        String req_readtimesheet;
        // Here update_vals and the domain are placed in the URL unencoded, unlike CallRead, which
        // encodes its value.
        req_readtimesheet = emailurl + "/api/contract.timesheet/update?db=" + db + "&token=" + token + "&update_vals={'is_read':'1'}&domain=[('contract_id','='," + contractid + ")]";
        Log.i("req_readed", req_readtimesheet.replace("&token=" + token, "&token=***"));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readtimesheet,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("READED_RESPONSE", response);
                        timesheetlist();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }
        );
        // A new queue is created for this single request and handed to RequestQueues.stopWhenDone
        // before the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Marks a single entry read by id, then reloads the list; failures are ignored.
     */
    private void CallRead(String timesheet_id) {

        String req_readtimesheet;
        // Uri.encode escapes the braces, quotes and spaces of the JSON value.
        req_readtimesheet = emailurl + "/api/contract.timesheet/update/" + timesheet_id + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        Log.i("req_readed", req_readtimesheet.replace("&token=" + token, "&token=***"));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readtimesheet,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("READED_RESPONSE", response);
                        timesheetlist();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the prepared create or update URL as a GET; success reloads the list, failure shows a
     * toast and logs the message.
     */
    private void savetimesheet(String timesheet_url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, timesheet_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ballresponse", response);
                        timesheetlist();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TimeSheetActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        // String.valueOf logs "null" when the error carries no message.
                        Log.i("error", String.valueOf(error.getMessage()));
                    }
                }
        );
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the contract's entries grouped by date, rebinds the list adapter and shows the
     * summed time; the swipe spinner is cleared in both listeners.
     */
    private void timesheetlist() {
        String url = emailurl + "/api.contract.timesheet?token=" + token + "&db=" + db + "&domain=[('contract_id','='," + contractid + ")]";
        // Making the String request
        swip.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        // Fresh lists on each response, so a refresh replaces the rows rather than
                        // appending to them.
                        MainList = new ArrayList<>();
                        datelist = new ArrayList<>();
                        JSONArray subjsonArr;
                        JSONArray jsonArr;
                        Gson gson = new Gson();
                        ArrayList<TimeSheetModel> alltimesheet = new ArrayList<>();
                        Log.i("timesheet_response", Response);
                        try {
                            ArrayList<TimeSheetModel> list;
                            // The wait dialog shows only while the response is parsed and is
                            // hidden on success or on a JSONException.
                            showpDialog();
                            JSONObject obj = new JSONObject(Response);
                            // The value is discarded, but a response without "status" throws here
                            // and skips straight to the catch, leaving the old rows in place.
                            obj.getString("status");

                            // Expected shape: "data" is an array of day objects, each with a
                            // "date" string and its own "data" array of entries.
                            jsonArr = obj.getJSONArray("data");

                            for (int i = 0; i < jsonArr.length(); i++) {
                                String date_timesheet = jsonArr.getJSONObject(i).getString("date");
                                datelist.add(date_timesheet);
                                subjsonArr = jsonArr.getJSONObject(i).getJSONArray("data");
                                list = new ArrayList<>();
                                for (int j = 0; j < subjsonArr.length(); j++) {
                                    // Each entry is mapped by Gson onto TimeSheetModel and also
                                    // collected in the flat alltimesheet used for the total.
                                    TimeSheetModel timeSheetModel = gson.fromJson(subjsonArr.getJSONObject(j).toString(), TimeSheetModel.class);
                                    list.add(timeSheetModel);
                                    alltimesheet.add(timeSheetModel);
                                }
                                MainList.add(list);
                            }

                            // The adapter receives the parallel date and entry lists plus this
                            // activity as its TimeSheetInterface, which calls back into
                            // onTimeData.
                            NewTimeSheetAdapter timeSheetDetailsAdapter = new NewTimeSheetAdapter(TimeSheetActivity.this, datelist, MainList, TimeSheetActivity.this);
                            timelist.setAdapter(timeSheetDetailsAdapter);

                            //----------------Time calc-----------
                            String[] timesArr = new String[alltimesheet.size()];
                            for (int index = 0; index < alltimesheet.size(); index++) {
                                timesArr[index] = alltimesheet.get(index).time;
                            }

                            int sum = 0;
                            for (String k : timesArr) {
                                // Each time is split into at most three parts and only hours and
                                // minutes count, so "01:30:00" adds 90 and any seconds are
                                // dropped.
                                String[] parts = k.split(":", 3);
                                int hours = Integer.valueOf(parts[0]) * 60;
                                int minutes = Integer.valueOf(parts[1]);

                                int total = hours + minutes;
                                sum = sum + total;
                            }

                            // Minutes are not zero-padded: a sum of 125 shows "2:5", and 95 shows
                            // "1:35".
                            String formattedWorkingTime = Integer.toString(sum / 60) + ":" + Integer.toString(sum % 60);

                            tvtotaltime.setText(formattedWorkingTime);

                            //-------------------------------------------------
                            Log.i("final_data", datelist.toString());
                            hidepDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hidepDialog();
                        }
                        // Reached after both the success path and the JSONException path, so the
                        // spinner stops either way.
                        swip.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the old rows stay and both progress indicators are
                // cleared.
                swip.setRefreshing(false);
                hidepDialog();

            }
        }


        );
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showpDialog() {
        // Both helpers check isShowing, so repeated show or hide calls do nothing extra.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onRefresh() {

        // Called by the swipe layout and by delete after a successful unlink.
        timesheetlist();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the first one after onCreate.
        timesheetlist();

        super.onResume();
    }

    @Override
    public void onClick() {
        // A no-argument callback from an implemented interface; it only reloads the list.
        timesheetlist();
    }

    //--------------delete timesheet---------------------
    private void delete(String id) {
        String url = emailurl + "/api/contract.timesheet/unlink/" + id + "?token=" + token + "&db=" + db;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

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
                }
        );

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    //------------onClickListner for ItmeTimeSheet---------------
    @Override
    public void onTimeData(TimeSheetModel ModeltimeSheet, Boolean islongclick) {
        // Stored first so both the long-click reload and the edit sheet's update URL use the
        // tapped entry.
        timeSheetModel = ModeltimeSheet;

        // A long click only reloads the list; a short click opens the edit sheet filled from the
        // entry.
        if (islongclick) {
            timesheetlist();
        } else {

            // edit form for the selected timesheet
            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            // Reset so the stored time is sent unless the user picks a new one in this sheet.
            output1 = null;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialogbox);

            // Unlike the add sheet, no default time is set here; it is filled from the entry
            // further down.
            txtTime = (TextView) dialog.findViewById(R.id.time1); //selected time
            txtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);


                    CustomTimePickerDialog
                            timePickerDialog = new CustomTimePickerDialog(TimeSheetActivity.this, timeSetListener,
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance().get(Calendar.MINUTE) + 30), true);
                    timePickerDialog.setTitle("2. Select Time");

                    timePickerDialog.show();
                }
            });

            txtDate = (TextView) dialog.findViewById(R.id.date);//selecteddate
            txtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get Current Date
                    final Calendar c = Calendar.getInstance();

                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(TimeSheetActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    txtDate.setText(year + "-"
                                            + (monthOfYear + 1) + "-" + dayOfMonth);
                                    txtDate.clearFocus();
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            });

            descriptiontxt = (EditText) dialog.findViewById(R.id.description);

            descriptiontxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                }
            });
            addtimesheet = (Button) dialog.findViewById(R.id.addtimessheet);


            timeSheetModel.getDate();
            txtDate.setText(timeSheetModel.getDate());
            // The last three characters are cut off, so "02:30:00" shows as "02:30"; a null or
            // empty time is shown unchanged.
            String sepratetime = timeSheetModel.getTime();
            if (sepratetime != null && !sepratetime.isEmpty()) {
                sepratetime = sepratetime.substring(0, sepratetime.length() - 3);
            }
            txtTime.setText(sepratetime);
            descriptiontxt.setText(timeSheetModel.getDescription());
            // Relabelling the button makes the check at submit take the update branch with
            // timeSheetModel's id.
            addtimesheet.setText(getResources().getString(R.string.UpdateTimeSheet));
            addtimesheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                    ctime = (String) txtTime.getText();
                    cdate = (String) txtDate.getText();
                    cdescription = String.valueOf(descriptiontxt.getText());
                    JSONObject Allobject = null;
                    try {
                        Allobject = new JSONObject();
                        Allobject.put("date", cdate);
                        Allobject.put("description", cdescription);
                        Allobject.put("contract_id", contractid);
                        // When no new time was picked, the displayed "HH:mm" gets ":00" appended
                        // to match the seconds form.
                        if (output1 == null) {
                            Allobject.put("time", txtTime.getText().toString() + ":00");
                        } else {
                            Allobject.put("time", output1);
                        }
                        Allobject.put("user_id", user_id);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String url;
                    if (addtimesheet.getText().equals(getResources().getString(R.string.AddTimeSheet))) {
                        url = emailurl + "/api/contract.timesheet/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(Allobject.toString());
                    } else {
                        url = emailurl + "/api/contract.timesheet/update/" + timeSheetModel.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(Allobject.toString());
                    }
                    Log.i("timesheet_requrl", url.replace("&token=" + token, "&token=***"));

                    // As in the add sheet, the sheet closes at once and the list reloads when the
                    // update succeeds.
                    savetimesheet(url);

                    txtTime.setText("");
                    txtDate.setText("");
                    descriptiontxt.setText("");
                    dialog.dismiss();


                }
            });
            dialog.show();

        }

    }

}
