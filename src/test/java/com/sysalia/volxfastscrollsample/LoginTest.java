package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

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
        waitFor(() -> spinner.getItems() != null);
        assertEquals(Arrays.asList("demo", "test"), spinner.getItems());
        spinner.setSelectedIndex(0);

        setting.findViewById(R.id.login).performClick();
        assertEquals(setting.getString(R.string.PleaseEnterUserName), ShadowToast.getTextOfLatestToast());

        ((EditText) setting.findViewById(R.id.username)).setText("admin");
        ((EditText) setting.findViewById(R.id.etpass)).setText("wrong");
        setting.findViewById(R.id.login).performClick();
        waitFor(() -> !setting.getString(R.string.PleaseEnterUserName).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(get("api/user/get_current_token?db=demo&login=admin&password=wrong").getString("message"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals("", prefs.getString("token", ""));

        ((EditText) setting.findViewById(R.id.etpass)).setText("admin");
        setting.findViewById(R.id.login).performClick();
        waitFor(setting::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertEquals(baseUrl, prefs.getString("emailurl", ""));
        assertEquals("demo", prefs.getString("db", ""));
        assertEquals("1", get("api/res.users/search?token=" + prefs.getString("token", "") + "&db=demo").getString("status"));
    }

    @Test
    public void databaseListErrors() throws Exception {
        final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MaterialSpinner spinner = setting.findViewById(R.id.etperson);
        ((EditText) setting.findViewById(R.id.etemail)).setText("localhost:1");
        spinner.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to download the database list", ShadowToast.getTextOfLatestToast());

        new JSONParser(setting, "{\"message\": \"no list\"}", spinner).execute();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Unable to Parse Json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btcontacts, R.id.btcontracts, R.id.btclosecontracts, R.id.btpurchase};
        Class<?>[] screens = {ContactActivity.class, ContractsActivity.class, CloseContractActivity.class, PurchaseActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
