/*
 * Lets the user write a contract note, either creating a new one or updating an existing one
 * depending on the "fromlist" extra. The intent must carry its extras, including the contract id
 * and a UserModel1 whose name titles the screen; a NoteModel, when given, fills the text box. Save
 * sends the text as a URL-encoded JSON value in a GET request to the server stored in the "Login"
 * preferences. Status "1" closes the screen; any other status shows the server's error text.
 */
package com.sysalia.volxfastscrollsample;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class NotesActivity extends AppCompatActivity {

    int position;
    String token, emailurl, db, contractid;
    UserModel1 mDataset;
    EditText etnotes;
    Button save,btback;
    TextView contractname;
    String JSON_URL;

    Boolean fromlist;

    NoteModel noteModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        SharedPreferences tokendata = getSharedPreferences("Login", MODE_PRIVATE);

        emailurl = tokendata.getString("emailurl", "");
        token = tokendata.getString("token", "");
        db = tokendata.getString("db", "");

        // getExtras() must not be null, and "json4" must hold a UserModel1, or the name lookup
        // below throws.
        contractid = getIntent().getExtras().getString("cid4");
        position = getIntent().getExtras().getInt("key4");
        mDataset=(UserModel1)getIntent().getExtras().getSerializable("json4");
        noteModel=(NoteModel) getIntent().getExtras().getSerializable("noteitem");
        // Defaults to false, so without the extra Save creates a new note.
        fromlist= getIntent().getBooleanExtra("fromlist", false);


        etnotes=(EditText)findViewById(R.id.notes);
        contractname=(TextView)findViewById(R.id.contactname);
        save=(Button)findViewById(R.id.save);
        btback=(Button)findViewById(R.id.btback);

        contractname.setText(mDataset.getName());

        btback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sets only the button label; the save listener below branches on the same flag.
        if (fromlist)
        {
            save.setText("Update");

        }   else{
            save.setText("Save");

        }

        // Fills the box with the existing note and puts the cursor at the end of the text.
        if (noteModel!= null) {

            etnotes.setText(noteModel.getName());
            etnotes.setSelection(etnotes.getText().length());



        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // The update path reads noteModel's id, so "fromlist" set to true needs a
                    // "noteitem" extra.
                    if (fromlist )
                    {
                        UpdateNotes();
                    } else {


                        CreateNote();
                    }

            }
        });
    }
/*
*Create notes
* **/
    private void CreateNote() {

        JSONObject jsonObject = new JSONObject();
        try {
            // For a text of "Call back" and a contract id of "12", the value becomes {"name":"Call
            // back","contract_id":"12"}.
            jsonObject.put("name", etnotes.getText().toString());
            jsonObject.put("contract_id", contractid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uri.encode escapes the braces, quotes and spaces so the JSON goes through as one query
        // value; db and token are added without encoding.
        String create_note_url = emailurl + "/api/contract.note/create?db=" + db + "&token=" + token + "&create_vals=" + Uri.encode(jsonObject.toString());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, create_note_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("update_notes_response", response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("1")) {
                                // On success the screen closes through back navigation; on failure
                                // it stays open with the text kept for another try.
                                NotesActivity.this.onBackPressed();


                            } else {
                                String error_text = obj.getString("error");

                                Log.i("parse_error", error_text);
                                Toast.makeText(NotesActivity.this, error_text, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON, or has no "status" or "error", is only
                            // logged; the user sees no message.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // A network error is shown, and the screen stays open.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NotesActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);


    }

    private void UpdateNotes() {

        // Only the name is sent, so the note's contract stays as it is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", etnotes.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The note id goes in the path and the new values in update_vals, encoded the same way as
        // in CreateNote.
        String update_notes_url= emailurl + "/api/contract.note/update/" + noteModel.getId() + "?db=" + db + "&token=" + token + "&update_vals=" + Uri.encode(jsonObject.toString()) ;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, update_notes_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("update_notes_response", response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            // As in CreateNote, any status other than "1" shows the server's error.
                            if (status.equals("1")) {
                                NotesActivity.this.onBackPressed();


                            } else {
                                Toast.makeText(NotesActivity.this, obj.getString("error"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NotesActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
            }
        });


        RequestQueue requestQueue = Volley.newRequestQueue(this);
        RequestQueues.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);

    }

    /**
     * Only calls through to the default; both request callbacks use it to close the screen after a
     * successful save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
