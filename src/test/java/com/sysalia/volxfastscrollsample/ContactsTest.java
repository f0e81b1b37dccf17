/*
 * Drives the contact screens end to end under Robolectric against the server behind the inherited
 * create and api helpers. Each test creates partner records, opens ContactActivity from the
 * launcher, the contract form or a bare intent, and then taps rows, dialogs and form buttons. It
 * checks both the intents the screens start and the records the server holds afterwards. The
 * screens load and save over the network, so waitFor polls until the adapter, the started activity
 * or the toast appears. The helpers at the end open the screen and wait for its list, read the
 * adapter's current rows, lay the RecyclerView out so row holders exist, and read or set text
 * fields.
 */
package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends ServerTestBase {

    /**
     * Creates the records in the order Zoe, Anna, Bob and expects them shown as Anna, Bob, Zoe.
     * Anna has no is_read, so her row carries a border background, while Bob is read and gets
     * none. The index column holds one letter per distinct initial.
     */
    @Test
    public void contactsAreSortedBorderedFilteredAndIndexed() throws Exception {
        create("res.partner", "{\"name\": \"Zoe\"}");
        create("res.partner", "{\"name\": \"Anna\"}");
        create("res.partner", "{\"name\": \"Bob\", \"is_read\": true}");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The contact screen is built from the intent MainActivity actually started, so it gets
        // the same extras as a real launch.
        home.findViewById(R.id.btcontacts).performClick();
        ContactActivity screen = contacts(shadowOf(home).getNextStartedActivity());
        final RecyclerView rv = screen.findViewById(R.id.rcx);

        assertEquals(Arrays.asList("Anna", "Bob", "Zoe"), names(rv));
        assertNotNull(row(rv, 0).findViewById(R.id.rrcontactview).getBackground());
        assertNull(row(rv, 1).findViewById(R.id.rrcontactview).getBackground());
        // The index column is taken as the second child of activity_use, with one TextView per
        // letter.
        ViewGroup column = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.activity_use)).getChildAt(1);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) letters.add(((TextView) column.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("A", "B", "Z"), letters);

        // Until the filter's result is shown, a row still opens the contact it shows.
        filterWithoutPublishing(rv.getAdapter(), "o");
        row(rv, 1).findViewById(R.id.txt).performClick();
        assertEquals("Bob", ((Contactmodal) shadowOf(screen).getNextStartedActivity().getSerializableExtra("contactmodel")).getName());

        // Both lists are filtered, so the first row still opens Bob, at once since he is read.
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("o", false);
        // setQuery publishes the filter, and the adapter reaches two rows once that result is
        // shown.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Bob", "Zoe"), names(rv));
        // Bob now sits at position 0 and is read, so this row has no border.
        assertNull(row(rv, 0).findViewById(R.id.rrcontactview).getBackground());
        // Position 0 is Bob in the filtered list but Anna in the full list, so opening Bob shows
        // that the click and the names use the same, filtered list.
        row(rv, 0).findViewById(R.id.txt).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("Bob", ((Contactmodal) detail.getSerializableExtra("contactmodel")).getName());
    }

    /**
     * Anna is unread and Bob is read, so the first row needs a server request before it opens and
     * the second row opens at once.
     */
    @Test
    public void unreadContactIsMarkedReadBeforeItsDetailOpens() throws Exception {
        final int anna = create("res.partner", "{\"name\": \"Anna\", \"phone\": \"555-1\", \"mobile\": \"555-2\", "
                + "\"email\": \"a@x.org\", \"street\": \"12 Hill Rd\", \"city\": \"Springfield\", \"zip\": \"12345\", "
                + "\"partner_latitude\": 48.85, \"partner_longitude\": 2.35}");
        create("res.partner", "{\"name\": \"Bob\", \"is_read\": true}");
        final ContactActivity screen = contacts(new Intent());
        RecyclerView rv = screen.findViewById(R.id.rcx);

        row(rv, 0).findViewById(R.id.txt).performClick();
        // Right after the click nothing has started yet; the detail only starts once the is_read
        // update has come back.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(partner(anna).getBoolean("is_read"));
        Intent annaDetail = shadowOf(screen).getNextStartedActivity();
        // The created id lets partner(anna) confirm that the server record, not just the row, was
        // marked read.
        assertEquals(ParicularContactActivity.class.getName(), annaDetail.getComponent().getClassName());

        // A read contact opens at once, with no request.
        row(rv, 1).findViewById(R.id.txt).performClick();
        Intent bobDetail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParicularContactActivity.class.getName(), bobDetail.getComponent().getClassName());

        // The detail is built from the very intent the list started, so it checks the Contactmodal
        // extra the list put in.
        ParicularContactActivity detail = Robolectric.buildActivity(ParicularContactActivity.class, annaDetail).setup().get();
        assertEquals("Anna", text(detail, R.id.contactname));
        // The mobile view shows the mobile field (555-2) and mobile2 shows phone (555-1).
        assertEquals("555-2", text(detail, R.id.mobile));
        assertEquals("555-1", text(detail, R.id.mobile2));
        assertEquals("a@x.org", text(detail, R.id.tvemail));
        // The address joins street, city and zip with bare commas, and tapping it opens a map URL
        // built from latitude and longitude (48.85 and 2.35 here).
        assertEquals("12 Hill Rd,Springfield,12345", text(detail, R.id.address));
        detail.findViewById(R.id.address).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:48.85,2.35", map.getDataString());

        // "false" fields stay empty, and "0.0" coordinates open no map.
        ParicularContactActivity empty = Robolectric.buildActivity(ParicularContactActivity.class, bobDetail).setup().get();
        assertEquals("", text(empty, R.id.mobile));
        assertEquals("", text(empty, R.id.address));
        empty.findViewById(R.id.address).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /**
     * The loop picks row 0 (Anna, unread, after a request) and then row 1 (Bob, read, at once).
     * The form is paused and stopped while the picker is in front and then restarted, so the
     * picked name must reach the form across that lifecycle.
     */
    @Test
    public void pickModeFillsTheContractForm() throws Exception {
        final int anna = create("res.partner", "{\"name\": \"Anna\"}");
        create("res.partner", "{\"name\": \"Bob\", \"is_read\": true}");
        ActivityController<AddNewContractActivity> form = Robolectric.buildActivity(AddNewContractActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            form.get().findViewById(R.id.etcustomer).performClick();
            Intent pick = shadowOf(form.get()).getNextStartedActivity();
            // The form asks for pick mode through the fromcontract extra, which makes a row return
            // its contact instead of opening the detail.
            assertTrue(pick.getBooleanExtra("fromcontract", false));
            final ContactActivity picker = contacts(pick);
            form.pause().stop();
            row((RecyclerView) picker.findViewById(R.id.rcx), i).findViewById(R.id.txt).performClick();
            waitFor(picker::isFinishing);
            // In pick mode the picker only finishes and starts no detail screen.
            assertNull(shadowOf(picker).getNextStartedActivity());
            form.restart().start().resume().postResume();
            assertEquals(i == 0 ? "Anna" : "Bob", ((EditText) form.get().findViewById(R.id.etcustomer)).getText().toString());
        }
        // Picking an unread contact still marks it read on the server.
        assertTrue(partner(anna).getBoolean("is_read"));
    }

    /**
     * Tapping rlitem, the row's outer layout, asks for confirmation before deleting.
     */
    @Test
    public void deleteAsksThenReloads() throws Exception {
        create("res.partner", "{\"name\": \"Anna\"}");
        create("res.partner", "{\"name\": \"Bob\"}");
        ContactActivity screen = contacts(new Intent());
        final RecyclerView rv = screen.findViewById(R.id.rcx);

        row(rv, 0).findViewById(R.id.rlitem).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming deletes Anna, the first row in sorted order, and the list reloads with Bob
        // alone.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Bob"), names(rv));
        JSONArray left = api("api/res.partner/search").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("Bob", left.getJSONObject(0).getString("name"));
    }

    /**
     * The customer screen is opened from the intent the contract form started, so it runs with the
     * form's extras.
     */
    @Test
    public void newCustomerFromTheContractForm() throws Exception {
        AddNewContractActivity form = Robolectric.buildActivity(AddNewContractActivity.class).setup().get();
        form.findViewById(R.id.btnewcustomer).performClick();
        final NewCustomerActivity customer = Robolectric.buildActivity(NewCustomerActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();

        type(customer, R.id.etemail, "c@x.org");
        customer.findViewById(R.id.btsave).performClick();
        // Saving with an email but no name only shows the PleaseEnterName toast; nothing is sent
        // and the screen stays open.
        assertEquals(customer.getString(R.string.PleaseEnterName), ShadowToast.getTextOfLatestToast());
        assertFalse(customer.isFinishing());

        type(customer, R.id.etname, "Carl");
        type(customer, R.id.etphone, "555");
        customer.findViewById(R.id.btsave).performClick();
        waitFor(customer::isFinishing);
        // A save made from the contract form finishes the screen and starts nothing, which leaves
        // the form on top.
        assertNull(shadowOf(customer).getNextStartedActivity());
        JSONArray all = api("api/res.partner/search").getJSONArray("data");
        assertEquals(1, all.length());
        JSONObject carl = all.getJSONObject(0);
        assertEquals("Carl", carl.getString("name"));
        assertEquals("c@x.org", carl.getString("email"));
        assertEquals("555", carl.getString("phone"));
        // Fields left blank are read back from the server as the string "false".
        assertEquals("false", carl.getString("mobile"));
        assertEquals("false", carl.getString("street"));
    }

    /**
     * Adds taketohome to the detail intent, so once the update is saved the screen goes to
     * MainActivity instead of back.
     */
    @Test
    public void updateFromTheDetailChangesTheRecordAndGoesHome() throws Exception {
        final int anna = create("res.partner", "{\"name\": \"Anna\", \"phone\": \"555-1\", \"city\": \"Springfield\", \"is_read\": true}");
        ContactActivity screen = contacts(new Intent());
        row((RecyclerView) screen.findViewById(R.id.rcx), 0).findViewById(R.id.txt).performClick();
        Intent detailIntent = shadowOf(screen).getNextStartedActivity().putExtra("taketohome", true);
        ParicularContactActivity detail = Robolectric.buildActivity(ParicularContactActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.btupdate).performClick();
        Intent update = shadowOf(detail).getNextStartedActivity();

        final NewCustomerActivity customer = Robolectric.buildActivity(NewCustomerActivity.class, update).setup().get();
        // The update form is prefilled from the contact, and mobile, stored as "false", shows as
        // empty.
        assertEquals("Anna", text(customer, R.id.etname));
        assertEquals("555-1", text(customer, R.id.etphone));
        assertEquals("", text(customer, R.id.etmobile));
        assertEquals("Springfield", text(customer, R.id.etcity));
        type(customer, R.id.etphone, "555-9");
        customer.findViewById(R.id.btsave).performClick();
        waitFor(customer::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(customer).getNextStartedActivity().getComponent().getClassName());
        // One record remains, so the save changed Anna in place rather than creating a new
        // partner.
        assertEquals(1, api("api/res.partner/search").getJSONArray("data").length());
        JSONObject record = partner(anna);
        assertEquals("555-9", record.getString("phone"));
        assertEquals("Springfield", record.getString("city"));
        // The untouched mobile is still "false", and the empty field was not saved as an empty
        // string.
        assertEquals("false", record.getString("mobile"));

        // The server's error is shown and the form stays open.
        api("api/res.partner/unlink/" + anna);
        // The same update intent is reused after the record is unlinked, so this save targets an
        // id the server no longer has.
        final NewCustomerActivity again = Robolectric.buildActivity(NewCustomerActivity.class, update).setup().get();
        again.findViewById(R.id.btsave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast repeats the server's error message word for word.
        assertEquals("res.partner record " + anna + " does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /**
     * Builds the screen from the given intent and returns once the list has loaded, which is when
     * an adapter is first set.
     */
    private ContactActivity contacts(Intent intent) throws Exception {
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        final RecyclerView rv = screen.findViewById(R.id.rcx);
        waitFor(() -> rv.getAdapter() != null);
        return screen;
    }

    /**
     * Looks the partner up by an id domain and takes the first match, throwing when the search
     * returns none.
     */
    private JSONObject partner(int id) throws Exception {
        return api("api/res.partner/search?domain=[('id','='," + id + ")]").getJSONArray("data").getJSONObject(0);
    }

    /**
     * Reads the adapter's current list, which after a published search is the filtered one, so the
     * names follow what is shown.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (Object o : ((UsersOwnAdapter) rv.getAdapter()).getList()) out.add(((UserModel) o).getName());
        return out;
    }

    /**
     * Measures and lays out the list at 480 by 800 so that holders are bound; without a layout
     * findViewHolderForAdapterPosition returns null, and rows that do not fit in that height still
     * have none.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the view's text as a String, which is empty when the view shows nothing.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is all the save buttons read.
     */
    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }
}
