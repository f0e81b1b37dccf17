/*
 * Runs an HTTP GET for jsonURL on a background thread and returns the body as one string, or null
 * on any exception. onPostExecute then runs on the UI thread and uses that null as the only
 * failure signal: null shows a long toast, while any other text is passed with the same context
 * and spinner to a new JSONParser.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the database list off the main thread and hands the text to JSONParser, which fills
 * the spinner.
 */
public class JSONDownloader extends AsyncTask<Void, Void, String> {
    /**
     * Kept so that the toast and the JSONParser created in onPostExecute have a Context to use.
     */
    Context c;
    String jsonURL;
    MaterialSpinner spinner;

    public JSONDownloader(Context c, String jsonURL, MaterialSpinner spinner) {
        this.c = c;
        this.jsonURL = jsonURL;
        this.spinner = spinner;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(jsonURL).openConnection();
            con.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so each waits up to 15 seconds. A timeout throws,
            // so it ends in the null result like any other failure.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder jsonData = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back. Any non-empty
                // body therefore ends with a newline.
                jsonData.append(line).append("\n");
            }
            br.close();
            con.disconnect();
            return jsonData.toString();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so a message is
            // always logged.
            Log.d("download_error", String.valueOf(e.getMessage()));
            // An HTTP error status also lands here, because getInputStream throws for it.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String jsonData) {
        super.onPostExecute(jsonData);
        if (jsonData == null) {
            Toast.makeText(c, "Unable to download the database list", Toast.LENGTH_LONG).show();
        } else {
            // An empty but successful body still reaches the parser, since only null counts as a
            // failure.
            new JSONParser(c, jsonData, spinner).execute();
        }
    }
}
