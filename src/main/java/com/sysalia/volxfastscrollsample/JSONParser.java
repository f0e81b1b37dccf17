/*
 * Parses a JSON string off the main thread and collects the strings of its "db_list" array. It
 * then puts them into a MaterialSpinner on the main thread. Picking an item shows a toast with
 * that name. If parsing fails, a failure toast appears instead. The collected names live in a
 * static list, which every instance shares.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser  extends AsyncTask<Void,Void,Boolean> {
    Context c;
    String jsonData;
    /**
     * Static, so all instances write the same list. parse clears it first, and the selection
     * listener reads it by position at click time, so a later parse changes what an earlier
     * spinner shows.
     */
    public static ArrayList<String> names = new ArrayList<>();
    MaterialSpinner spinner;

    public JSONParser(Context ctx, String jsonData, MaterialSpinner spinner) {
        this.c = ctx;
        this.jsonData = jsonData;
        this.spinner = spinner;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on a background thread and only fills the list. The spinner is touched later, in
        // onPostExecute.
        return this.parse();
    }

    @Override
    protected void onPostExecute(Boolean isParsed) {
        super.onPostExecute(isParsed);
        if(isParsed){
            spinner.setItems(names);


            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    Toast.makeText(c,names.get(position),Toast.LENGTH_LONG).show();

                }
            });

        }
        else {
            Toast.makeText(c,"Unable to Parse Json",Toast.LENGTH_LONG).show();
        }
    }

    private  Boolean parse() {
        try {
            JSONObject jsonObject=new JSONObject(jsonData);
            JSONArray jsonArray=jsonObject.getJSONArray("db_list");
            names.clear();
            for (int i=0;i<jsonArray.length();i++) {
                // Each element is turned into text. For example, db_list ["a","b"] makes names [a,
                // b].
                names.add(jsonArray.get(i).toString());
            }
            Log.d("checking", "sample");
            Log.d("checking", names.toString());
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, such as malformed text or a missing "db_list". The
        // names list may then have been cleared already.
        return false;

    }

}
