/*
 * Collects a server address, login name, password and database name, prefilled from the "Login"
 * shared preferences, and signs the user in against that server. Tapping the spinner builds a
 * database-list URL from the typed address and passes it, with the spinner, to JSONDownloader.
 * Tapping Login checks that all four inputs are non-empty, builds a get_current_token URL carrying
 * db and login as query parameters, and POSTs the password through Volley. When the reply's
 * message is "success", the credentials, token and normalized address are written back to the same
 * preferences, MainActivity is started and this activity finishes. The tempo field links the two
 * handlers: it is set during a spinner tap and read when saving.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends AppCompatActivity {
    com.jaredrummler.materialspinner.MaterialSpinner spinner;
    /**
     * Rebuilt from the address field on every spinner tap, so this initial value is replaced
     * before any download starts.
     */
    String jsonURL = "a";
    EditText etEmail,etLogin,etPass;
    Button back,Login;
    /**
     * Copies of the values read from the "Login" preferences in onCreate, used only to prefill the
     * form.
     */
    String setemailurl,setlogin,setdb,setpassword;
    /**
     * Holds the normalized address with its trailing slash, set only by a spinner tap that had to
     * append the slash; until then it stays null, and that null is what gets stored under "email".
     */
    String tempo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        etEmail = (EditText)findViewById(R.id.etemail);
        etLogin = (EditText)findViewById(R.id.username );
        back = (Button)findViewById(R.id.back);
        etPass=(EditText)findViewById(R.id.etpass );
        // Keeps the soft keyboard closed when the screen opens, even though an EditText may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        spinner = (MaterialSpinner) findViewById(R.id.etperson);
        Login = (Button)findViewById(R.id.login);
        SharedPreferences tokendata=getSharedPreferences("Login",MODE_PRIVATE);
        setemailurl=tokendata.getString("emailurl","");
        setlogin=tokendata.getString("login","");
        setdb=tokendata.getString("db","");
        setpassword=tokendata.getString("password","");
        // Because every getString above passes "" as its default, these values are empty strings
        // on a first run, so the fields simply start blank.
        if(setemailurl!=null){
            etEmail.setText(setemailurl);
        }
        if(setlogin!=null){
            etLogin.setText(setlogin);
        }
        if(spinner!=null){
            spinner.setText(setdb);
        }
        if(setpassword!=null){


            etPass.setText(setpassword);
        }

        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsonURL = etEmail.getText().toString();
                if (!jsonURL.startsWith("https://")) {
                    jsonURL = "https://" + jsonURL;
                }
                if(etEmail.getText().toString().equals("")){
                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseEntervalidurl),Toast.LENGTH_SHORT).show();
                    return;}
                    else{
                    Log.d("sample",etEmail.getText().toString());


                    Log.d("sample","sample");
                    if(jsonURL.length() == 0){
                        Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseEntervalidurl),Toast.LENGTH_SHORT).show();
                    return;
                    }else if(!jsonURL.substring((jsonURL.length())-1).equals("/")){
                        jsonURL = jsonURL + "/";
                        tempo=jsonURL;
                    }

                        jsonURL = jsonURL+"api/get_database_list";
                    }
                // Reached only after a non-empty address, since the empty case returns above.
                new JSONDownloader(SettingActivity.this,jsonURL,spinner).execute();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the spinner's selected index and text; only the text is used below as the
                // database name.
                Log.d("selected",String.valueOf(spinner.getSelectedIndex()));
                Log.d("se",spinner.getText().toString());
                String url=etEmail.getText().toString();
                if(!url.startsWith("https://")){
                    url="https://"+url;
                }
                if(etEmail.getText().toString().equals("")){
                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseEnterEmail),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(etLogin.getText().toString().equals("")){
                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseEnterUserName),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(etPass.getText().toString().equals("")){
                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseEnterPassword),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(spinner.getText().toString().equals("")){
                    Toast.makeText(SettingActivity.this,getResources().getString(R.string.PleaseSelectDatabase),Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new Volley queue is created for each Login tap rather than shared across taps.
                RequestQueue queue = Volley.newRequestQueue(SettingActivity.this);
                // Chooses the join so exactly one slash separates the host and the API path:
                // "host.test/" gets "api/user/...", while "host.test" gets "/api/user/...".
                // Uri.encode escapes the database and login names so characters such as spaces or
                // "&" cannot break the query string.
                if(etEmail.getText().toString().substring((etEmail.getText().length())-1).equals("/")){
                    url=etEmail.getText().toString();
                    if(!url.startsWith("https://")){
                        url="https://"+url;
                    }
                    url=url+"api/user/get_current_token?db="+Uri.encode(spinner.getText().toString())+"&login="+Uri.encode(etLogin.getText().toString());
                Log.d("url","yes");

            }else{
                    url=etEmail.getText().toString();
                    if(!url.startsWith("https://")){
                        url="https://"+url;
                    }
                    url=url+"/api/user/get_current_token?db="+Uri.encode(spinner.getText().toString())+"&login="+Uri.encode(etLogin.getText().toString());
                    Log.d("url","no");}
                // the password goes in the POST body, not in the URL
                final String password=etPass.getText().toString();
                StringRequest objectRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // If the reply is not JSON, or lacks a "message" key,
                                    // getString throws JSONException and the catch below shows the
                                    // parse-error toast.
                                    JSONObject jObject = new JSONObject(response);

                                    String str_message = jObject.getString("message");
                                    // Any message other than "success" is shown to the user as it
                                    // came from the server, and nothing is saved.
                                    if(!str_message.equals("success")){
                                        Toast.makeText(SettingActivity.this,str_message,Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                // The bundle is filled but never attached to the intent; the
                                // address reaches MainActivity only through preferences.
                                Bundle bundle = new Bundle();
                                String emailurl = etEmail.getText().toString();
                                if(!emailurl.startsWith("https://")){
                                    emailurl="https://"+emailurl;
                                }
                                bundle.putString("emailurl", emailurl);
                                SharedPreferences prefs=getSharedPreferences("Login",MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("email",tempo);
                                editor.putString("login",etLogin.getText().toString());
                                editor.putString("password",etPass.getText().toString());
                                editor.putString("db",spinner.getText().toString());
                                    // A missing "token" throws before apply() runs, so none of the
                                    // staged edits are written.
                                    editor.putString("token",jObject.getString("token"));
                                    editor.putString("emailurl",emailurl);
                                // apply() commits the edits asynchronously, which is enough
                                // because MainActivity reads the same preferences file in this
                                // process.
                                editor.apply();
                                Intent intent=new Intent(SettingActivity.this,MainActivity.class);
                                // If MainActivity is already on the back stack, the activities
                                // above it are cleared instead of a second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                killActivity();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Parse error!",
                                            Toast.LENGTH_LONG).show();
                                }                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only these five VolleyError subclasses produce a toast; any
                                // other error type is silently ignored.
                                if (error instanceof NetworkError) {
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Network error!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error instanceof ServerError) {
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Server error!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error instanceof AuthFailureError) {
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Authentication error!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error instanceof ParseError) {
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Parse error!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(SettingActivity.this,
                                            "Oops. Timeout error!",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("password", password);
                        return params;
                    }
                };
                // Uses a 10000 ms initial timeout per attempt, with Volley's default retry count
                // and backoff multiplier.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueues.stopWhenDone(queue);
                queue.add(objectRequest);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();    }



    /**
     * Finishing after MainActivity starts means the Back key will not return to this form after a
     * successful login.
     */
    private void killActivity() {
        finish();
    }
}
