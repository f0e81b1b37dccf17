/*
 * Shows the notes attached to one contract, grouped by date, and lets the user open an existing
 * note or add a new one. On creation it reads the server URL, token and database name from the
 * "Login" preferences and the contract id and UserModel1 from the intent. It then posts a request
 * marking every note of the contract as read, and that request's response calls getNotes. getNotes
 * also runs from onPostResume, so the list reloads each time the screen returns to the foreground,
 * including after NotesActivity closes. Each request gets its own Volley queue, and one
 * ProgressDialog is shown and hidden around the loading and deleting calls.
 */
package com.sysalia.volxfastscrollsample;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sysalia.volxfastscrollsample.InterfaceClasses.NotesInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesListActivity extends AppCompatActivity implements NotesInterface {
    Button btback;
    /**
     * Server base URL, session token and database name from the "Login" preferences. They are
     * empty strings when a key is absent, in which case every URL built below starts with the path
     * alone.
     */
    String emailurl, token, db;
    private ProgressDialog pDialog;
    ListView lvnotes;
    NotesAdapter notesAdapter;
    List<NoteModel> note_list;
    UserModel1 mDataset;
    String contractid;
    int position;
    ArrayList<String> Noteid_list;
    /**
     * Notes grouped by date: MainList.get(k) holds the notes whose date is datelist.get(k). Both
     * lists are rebuilt on every successful getNotes response.
     */
    ArrayList<ArrayList<NoteModel>> MainList;
    ArrayList<String> datelist;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_add_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens NotesActivity with fromlist false and no noteitem extra. The edit
        // path in onNotesData sends fromlist true together with the note.
        if (item.getItemId() == R.id.mybutton) {

            Intent i4 = new Intent(NotesListActivity.this, NotesActivity.class);
            i4.putExtra("cid4", contractid);
            i4.putExtra("fromlist", false);

            i4.putExtra("json4", mDataset);

            startActivity(i4);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This also runs on the first display, right after onCreate. The list therefore loads once
        // here and again when CallReadAll's response arrives.
        getNotes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);
        btback = (Button) findViewById(R.id.btback);
        lvnotes = (ListView) findViewById(R.id.lvnotes);
        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);
        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Pleasewait));
        pDialog.setCancelable(false);
        // getExtras() is read without a null check, so this screen has to be started with an
        // intent that carries cid4, key4 and json4.
        contractid = getIntent().getExtras().getString("cid4");
        position = getIntent().getExtras().getInt("key4");
        mDataset = (UserModel1) getIntent().getExtras().getSerializable("json4");

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CallReadAll();
    }

    private void CallfornoteReaded(String note_id) {
        // update_vals is percent-encoded here through Uri.encode. The response is only logged, and
        // errors are ignored.
        String req_read_url = emailurl + "/api/contract.note/update/" + note_id + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode("{\"is_read\": '1'}");
        Log.i("req_readed", note_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_read_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
        // Each request method creates a new Volley queue and passes it to
        // RequestQueues.stopWhenDone before the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void Delete_Note(String delete_note_url) {
        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_note_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("notelistresponse", response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only a status other than "1" is reported, by showing the server's
                            // error text. On success the dialog is hidden and nothing else
                            // happens, so the list is not refreshed here.
                            if (!obj.getString("status").equals("1")) {
                                String error_text = obj.getString("error");
                                Log.i("parse_error", error_text);
                                Toast.makeText(NotesListActivity.this, error_text, Toast.LENGTH_SHORT).show();

                            }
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    //*****************************************get notes list URL***************************
    private void getNotes() {
        showpDialog();
        // The domain filter is appended without encoding. With contractid "42" it reads
        // [('contract_id','=',42)], so the id is placed as a bare literal.
        String req_notelist_url = emailurl + "/api.contract.note?token=" + token + "&db=" + db + "&domain=[('contract_id','='," + contractid + ")]";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, req_notelist_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // New lists are created on each response, so a reload replaces the
                        // previous groups instead of appending to them.
                        MainList = new ArrayList<ArrayList<NoteModel>>();
                        datelist = new ArrayList<String>();
                        Log.i("goods_response", response);
                        Gson gson = new Gson();
                        try {
                            showpDialog();
                            JSONObject obj = new JSONObject(response);
                            // The status value is not compared. The call only throws, landing in
                            // the catch, when the key is missing.
                            obj.getString("status");

                            JSONArray jsonArr = obj.getJSONArray("data");

                            // The expected shape is a data array of groups, each with a date and
                            // its own data array of note objects, which Gson maps into NoteModel.
                            for (int i1 = 0; i1 < jsonArr.length(); i1++) {
                                String date_notes = jsonArr.getJSONObject(i1).getString("date");
                                datelist.add(date_notes);
                                JSONArray subjsonArr = jsonArr.getJSONObject(i1).getJSONArray("data");
                                ArrayList<NoteModel> item_notemodel = new ArrayList<NoteModel>();
                                for (int j = 0; j < subjsonArr.length(); j++) {
                                    JSONObject jsonObject1 = subjsonArr.getJSONObject(j);

                                    NoteModel notesModel = gson.fromJson(jsonObject1.toString(), NoteModel.class);

                                    item_notemodel.add(notesModel);
                                }
                                MainList.add(item_notemodel);
                            }

                            // A new adapter is set on every load. The activity is passed as the
                            // NotesInterface listener, so taps in the list come back to
                            // onNotesData.
                            NewNoteAdapter adapter = new NewNoteAdapter(NotesListActivity.this, datelist, MainList, NotesListActivity.this);
                            lvnotes.setAdapter(adapter);
                            Log.i("final_data", datelist.toString());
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

    private void showpDialog() {
        // The isShowing guards let getNotes call showpDialog twice, and let the error paths hide a
        // dialog that is already closed.
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void delete(String id) {
        String delete_note_url = emailurl + "/api/contract.note/unlink/" + id + "?db=" + db + "&token=" + token;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, delete_note_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ballresponse", response);
                        // Any response reloads the list, whatever its body says. A network error
                        // leaves the list as it is.
                        getNotes();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onNotesData(NoteModel notesmodel, Boolean islongclick) {
        // A long click only reloads the list. A normal click opens the note for editing, with
        // fromlist true and the same contract extras as the add menu.
        if (islongclick) {
            getNotes();

        } else {
            Intent i = new Intent(NotesListActivity.this, NotesActivity.class);
            i.putExtra("noteitem", notesmodel);
            i.putExtra("cid4", contractid);
            i.putExtra("json4", mDataset);
            i.putExtra("fromlist", true);
            startActivity(i);

        }


    }
    private void CallReadAll() {
        // Marks every note of the contract as read in one POST, with update_vals and domain sent
        // unencoded. The list reloads only after a response arrives, and an error is silently
        // dropped.
        String req_readnotes = emailurl + "/api/contract.note/update?db=" + db + "&token=" + token + "&update_vals={'is_read':'1'}&domain=[('contract_id','='," + contractid+")]";
        Log.i("req_readed", contractid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, req_readnotes,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("READED_RESPONSE", response);
                        getNotes();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
    }

}
