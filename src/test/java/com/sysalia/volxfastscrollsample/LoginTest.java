/*
 * Checks the login flow of the settings screen against the test server: the database spinner
 * fetches its list from the typed address, empty or wrong credentials show toasts and store no
 * token, and a correct login saves the address, database and a working token in the "Login"
 * preferences before returning home. A second test points the screen at unreachable or unparsable
 * sources and counts the toasts that result. A third maps each home button to the screen it
 * starts.
 */
package com.sysalia.volxfastscrollsample;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

    @Test
    public void logInFromTheHomeScreen() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btsetting).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SharedPreferences prefs = home.getSharedPreferences("Login", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        ((EditText) setting.findViewById(R.id.etemail)).setText(address);
        final MaterialSpinner spinner = setting.findViewById(R.id.etperson);
        spinner.performClick();
        // Opening the spinner starts the download of the database list; the items stay null until
        // it arrives.
        waitFor(() -> spinner.getItems() != null);
        assertEquals(Arrays.asList("demo", "test"), spinner.getItems());
        spinner.setSelectedIndex(0);

        setting.findViewById(R.id.login).performClick();
        // No network call is made yet: a missing user name is caught locally.
        assertEquals(setting.getString(R.string.PleaseEnterUserName), ShadowToast.getTextOfLatestToast());

        ((EditText) setting.findViewById(R.id.username)).setText("admin");
        ((EditText) setting.findViewById(R.id.etpass)).setText("wrong");
        setting.findViewById(R.id.login).performClick();
        waitFor(() -> !setting.getString(R.string.PleaseEnterUserName).equals(ShadowToast.getTextOfLatestToast()));
        // The toast repeats the server's own message, so the same wrong login is sent again here
        // to read that message.
        assertEquals(get("api/user/get_current_token?db=demo&login=admin&password=wrong").getString("message"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals("", prefs.getString("token", ""));

        // The log length is recorded before the good login, so only the requests made from here on
        // are searched.
        int logged = (int) serverLog.length();
        ((EditText) setting.findViewById(R.id.etpass)).setText("admin");
        setting.findViewById(R.id.login).performClick();
        waitFor(setting::isFinishing);
        // the password goes in the body, not in the address that the server logs
        String requests = new String(Files.readAllBytes(serverLog.toPath()), UTF_8).substring(logged);
        assertTrue(requests.contains("get_current_token"));
        assertFalse(requests.contains("password"));
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals(baseUrl, prefs.getString("emailurl", ""));
        assertEquals("demo", prefs.getString("db", ""));
        // A status of "1" shows that the saved token is accepted by the server.
        assertEquals("1", get("api/res.users/search?token=" + prefs.getString("token", "") + "&db=demo").getString("status"));
    }

    @Test
    public void databaseListErrors() throws Exception {
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MaterialSpinner spinner = setting.findViewById(R.id.etperson);
        ((EditText) setting.findViewById(R.id.etemail)).setText("localhost:1");
        spinner.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unreachable address fails the list download.
        assertEquals("Unable to download the database list", ShadowToast.getTextOfLatestToast());

        // JSON without a database list takes the parser's error path.
        new JSONParser(setting, "{\"message\": \"no list\"}", spinner).execute();
        // Counting toasts tells this toast apart from the previous one, whose text could otherwise
        // still be the latest.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Unable to Parse Json", ShadowToast.getTextOfLatestToast());

        // a login that can't reach the server says so
        spinner.setText("demo");
        ((EditText) setting.findViewById(R.id.username)).setText("admin");
        ((EditText) setting.findViewById(R.id.etpass)).setText("admin");
        // The address still points at localhost:1, so the login cannot reach a server.
        setting.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Oops. Network error!", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the failed login.
        assertFalse(setting.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btcontacts, R.id.btcontracts, R.id.btclosecontracts, R.id.btpurchase};
        Class<?>[] screens = {ContactActivity.class, ContractsActivity.class, CloseContractActivity.class, PurchaseActivity.class};
        // buttons and screens are parallel arrays: the i-th button must start the i-th screen.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
