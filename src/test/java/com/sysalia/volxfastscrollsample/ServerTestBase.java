package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.widget.Filterable;

import com.android.volley.NetworkDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts a fresh stand-in server (stubs/odoo_stub.py) before each test and logs in as the app does,
 * so every screen finds the "Login" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String DB = "demo";
    protected String address, baseUrl, token;
    /** What the stand-in prints: one line per request it answers. */
    protected File serverLog;
    private Process server;

    @Before
    public void startServerAndLogIn() throws Exception {
        server = startServer();
        token = get("api/user/get_current_token?db=" + DB + "&login=admin&password=admin").getString("token");
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("emailurl", baseUrl).putString("token", token).putString("db", DB)
                .putString("login", "admin").putString("password", "admin").commit();
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    /** Runs python3 stubs/odoo_stub.py on a free port and waits for its "ready" line. */
    protected Process startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        serverLog = File.createTempFile("odoo_stub", ".log");
        serverLog.deleteOnExit();
        Process process = new ProcessBuilder("python3", System.getProperty("stub.server.script"),
                "--port", String.valueOf(port), "--cert", System.getProperty("stub.server.cert"),
                "--key", System.getProperty("stub.server.key"))
                .redirectError(ProcessBuilder.Redirect.appendTo(serverLog)).start();
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (ready == null || !ready.startsWith("ready")) fail("stand-in server did not start: " + ready);
        address = "localhost:" + port;
        baseUrl = "https://" + address;
        return process;
    }

    /** Calls the stand-in directly with the test's token and database; the query is sent encoded. */
    protected JSONObject api(String pathAndQuery) throws Exception {
        return get(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "token=" + token + "&db=" + DB);
    }

    protected int create(String model, String createValsJson) throws Exception {
        return api("api/" + model + "/create?create_vals=" + Uri.encode(createValsJson))
                .getJSONObject("data").getInt("id");
    }

    protected JSONObject get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(baseUrl + "/" + pathAndQuery.replace(" ", "%20")).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Runs the half of a filter that Android runs on its worker thread, leaving the result unpublished. */
    protected static void filterWithoutPublishing(RecyclerView.Adapter<?> adapter, String query) {
        ReflectionHelpers.callInstanceMethod(((Filterable) adapter).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, query));
    }

    /** Volley's network threads now alive; every request queue starts four. */
    protected static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        return n;
    }

    /** Runs the main looper (Volley, AsyncTask and Picasso deliver there) until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
