/*
 * Covers the contract list, the new contract form and the closed contracts screens, each built
 * under Robolectric against the server behind create and api. Tests wait with list until the
 * RecyclerView shows the expected number of bound rows, tap a row through its txt view, and check
 * the started intents and their extras. Server state is read back through contracts, which appends
 * a query to the account.analytic.account search. press fakes a held finger by sending down and up
 * events while advancing the main looper's clock. volleyThreads is sampled before and after a
 * screen's loads to check that their request queues stop once done.
 */
package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContractsTest extends ServerTestBase {

    /**
     * Saving with a name but no customer shows the complete_field toast and sends nothing.
     */
    @Test
    public void newContractKeepsAPickedCustomerAndTakesANewOne() throws Exception {
        int acme = create("res.partner", "{\"name\":\"Acme\"}");
        ActivityController<AddNewContractActivity> controller = Robolectric.buildActivity(AddNewContractActivity.class).setup();
        AddNewContractActivity form = controller.get();
        ((EditText) form.findViewById(R.id.etcontractname)).setText("Repair");
        form.findViewById(R.id.btsave).performClick();
        assertEquals(form.getString(R.string.complete_field), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.etcustomer).performClick();
        // The contact screen is built from the form's own pick intent and finishes after the tap;
        // pausing and resuming the form then lets the pick reach the customer field.
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        rowText(list(contacts, 1), 0).performClick();
        waitFor(contacts::isFinishing);
        controller.pause().resume();
        assertEquals("Acme", ((EditText) form.findViewById(R.id.etcustomer)).getText().toString());
        // to the new-customer form and back without saving: the pick stays
        form.findViewById(R.id.btnewcustomer).performClick();
        assertEquals(NewCustomerActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();

        form.findViewById(R.id.btsave).performClick();
        waitFor(form::isFinishing);
        // A successful save finishes the form and starts the contract list.
        assertEquals(ContractsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = contracts("").getJSONObject(0);
        assertEquals("Repair", saved.getString("name"));
        // partner_id comes back as an id and name pair, so index 0 is the id and index 1 the name.
        assertEquals(acme, saved.getJSONArray("partner_id").getInt(0));

        // a customer created from the form comes back into it
        controller = Robolectric.buildActivity(AddNewContractActivity.class).setup();
        form = controller.get();
        ((EditText) form.findViewById(R.id.etcontractname)).setText("Harvest");
        form.findViewById(R.id.btnewcustomer).performClick();
        NewCustomerActivity newCustomer = Robolectric.buildActivity(NewCustomerActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) newCustomer.findViewById(R.id.etname)).setText("Penrose Vineyards");
        newCustomer.findViewById(R.id.btsave).performClick();
        // A customer saved from the form finishes and returns to it, and the form shows that
        // customer after it resumes.
        waitFor(newCustomer::isFinishing);
        controller.pause().resume();
        assertEquals("Penrose Vineyards", ((EditText) form.findViewById(R.id.etcustomer)).getText().toString());
        form.findViewById(R.id.btsave).performClick();
        waitFor(form::isFinishing);
        JSONArray partner = contracts("&domain=[('name','=','Harvest')]").getJSONObject(0).getJSONArray("partner_id");
        assertEquals("Penrose Vineyards", partner.getString(1));
    }

    @Test
    public void openContractsSortedUnreadBorderedTapMarksReadThenOpens() throws Exception {
        // Samples the thread count before any queue exists, so the final wait shows that each
        // queue started by the list has stopped.
        final int threads = volleyThreads();
        int acme = create("res.partner", "{\"name\":\"Acme\"}");
        int beta = create("account.analytic.account", "{\"name\":\"beta\",\"partner_id\":" + acme + "}");
        create("account.analytic.account", "{\"name\":\"Alpha\",\"is_read\":true}");
        // The closed contract stays out of the open list, which therefore holds two rows: Alpha,
        // read and without a border, then beta, unread and bordered.
        create("account.analytic.account", "{\"name\":\"Closed\",\"state\":\"close\"}");
        ActivityController<ContractsActivity> controller = Robolectric.buildActivity(ContractsActivity.class).setup();
        final ContractsActivity screen = controller.get();
        final RecyclerView rv = list(screen, 2);
        assertEquals("Alpha", rowText(rv, 0).getText());
        assertEquals("beta", rowText(rv, 1).getText());
        assertNull(row(rv, 0).getBackground());
        assertNotNull(row(rv, 1).getBackground());

        // a read contract opens at once; an unread one only once the server has marked it read
        rowText(rv, 0).performClick();
        assertEquals(ParticularContractActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        rowText(rv, 1).performClick();
        // An unread contract starts nothing until the server has saved is_read, so the first check
        // sees no intent and the poll then waits for one.
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(contracts("&domain=[('id','='," + beta + ")]").getJSONObject(0).getBoolean("is_read"));
        ParticularContractActivity detail = Robolectric.buildActivity(ParticularContractActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("beta", ((TextView) detail.findViewById(R.id.tvcontractname)).getText());
        // The detail shows the customer from the partner nested in the contract search, here Acme.
        assertEquals("Acme", ((TextView) detail.findViewById(R.id.tvcustomer)).getText());

        // back on the list it reloads, and beta has lost its border
        final RecyclerView.Adapter first = rv.getAdapter();
        controller.pause().resume();
        waitFor(() -> rv.getAdapter() != first && rv.findViewHolderForAdapterPosition(1) != null);
        assertNull(row(rv, 1).getBackground());

        screen.findViewById(R.id.btadd).performClick();
        assertEquals(AddNewContractActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
        // each request queue stops once its request is done
        waitFor(() -> volleyThreads() <= threads);
    }

    @Test
    public void longPressDeletesAfterConfirmAndReloads() throws Exception {
        create("account.analytic.account", "{\"name\":\"Keep\",\"is_read\":true}");
        create("account.analytic.account", "{\"name\":\"Drop\",\"is_read\":true}");
        ContractsActivity screen = Robolectric.buildActivity(ContractsActivity.class).setup().get();
        final RecyclerView rv = list(screen, 2);
        // a finger held past the long-press timeout and lifted asks to delete and opens nothing
        press(rowText(rv, 0), ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Cancelling with the negative button deletes nothing, and a 50 ms press afterwards is
        // still a plain tap that opens the detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        press(rowText(rv, 0), 50);
        assertEquals(ParticularContractActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Row 0 is Drop, which sorts before Keep, so confirming deletes Drop and leaves Keep.
        press(rowText(rv, 0), ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, contracts("").length());
        assertEquals("Keep", contracts("").getJSONObject(0).getString("name"));
    }

    @Test
    public void sortAndSearchKeepNamesContractsAndCustomersAligned() throws Exception {
        // Each row is a contract name and a customer name, and a null customer creates the
        // contract with no partner, so its Partner_detail name is empty.
        String[][] rows = {{"Zulu", "Zed"}, {"Mike", "Em"}, {"Alpha", null}};
        for (String[] r : rows) {
            String partner = r[1] == null ? "" : ",\"partner_id\":" + create("res.partner", "{\"name\":\"" + r[1] + "\"}");
            create("account.analytic.account", "{\"name\":\"" + r[0] + "\",\"is_read\":true" + partner + "}");
        }
        ContractsActivity screen = Robolectric.buildActivity(ContractsActivity.class).setup().get();
        RecyclerView rv = list(screen, 3);
        // Sorted by contract name, the rows read Alpha, Mike, Zulu, and each must open with its
        // own customer, so the name and customer lists stay in step after sorting.
        assertOpens(screen, rv, 0, "Alpha", "");
        assertOpens(screen, rv, 1, "Mike", "Em");
        assertOpens(screen, rv, 2, "Zulu", "Zed");

        // until the filter's result is shown, a row opens the contract it shows
        filterWithoutPublishing(rv.getAdapter(), "u");
        assertOpens(screen, rv, 2, "Zulu", "Zed");
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("u", false);
        rv = list(screen, 1);
        assertOpens(screen, rv, 0, "Zulu", "Zed");
    }

    /**
     * The open contract Current does not appear in the closed list, so that list holds Old alone.
     */
    @Test
    public void closedContractReopensAndLandsOnItsDetail() throws Exception {
        int acme = create("res.partner", "{\"name\":\"Acme\"}");
        create("account.analytic.account", "{\"name\":\"Old\",\"state\":\"close\",\"partner_id\":" + acme + "}");
        create("account.analytic.account", "{\"name\":\"Current\"}");
        OpenCloseContractActivity closed = openClosed();
        assertEquals("Old", ((TextView) closed.findViewById(R.id.tvcontractname)).getText());
        assertEquals("Acme", ((TextView) closed.findViewById(R.id.tvcustomer)).getText());
        assertEquals("close", ((TextView) closed.findViewById(R.id.tvestate)).getText());

        // Confirming the reopen sets the state to open on the server, finishes the closed screen
        // and starts the detail of the same contract.
        closed.findViewById(R.id.btreopen).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(closed::isFinishing);
        assertEquals("open", contracts("&domain=[('name','=','Old')]").getJSONObject(0).getString("state"));
        ParticularContractActivity detail = Robolectric.buildActivity(ParticularContractActivity.class,
                shadowOf(closed).getNextStartedActivity()).setup().get();
        assertEquals("Old", ((TextView) detail.findViewById(R.id.tvcontractname)).getText());
        // Old now counts among the open contracts, so the open list shows two rows.
        list(Robolectric.buildActivity(ContractsActivity.class).setup().get(), 2);
    }

    @Test
    public void reopenRefusedByTheServerShowsItsError() throws Exception {
        int old = create("account.analytic.account", "{\"name\":\"Old\",\"state\":\"close\"}");
        OpenCloseContractActivity closed = openClosed();
        // Unlinking the contract first makes the server refuse the reopen.
        api("api/account.analytic.account/unlink/" + old);
        closed.findViewById(R.id.btreopen).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast repeats the server's error word for word, and the screen neither finishes nor
        // starts anything.
        assertEquals("account.analytic.account record " + old + " does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void closedListFiltersAndTakesASearchBeforeItLoads() throws Exception {
        create("account.analytic.account", "{\"name\":\"Old\",\"state\":\"close\"}");
        create("account.analytic.account", "{\"name\":\"Older\",\"state\":\"close\"}");
        final int threads = volleyThreads();
        CloseContractActivity screen = Robolectric.buildActivity(CloseContractActivity.class).setup().get();
        // the loads started by create and resume are both in once their queues have stopped
        waitFor(() -> volleyThreads() <= threads);
        RecyclerView rv = list(screen, 2);
        // With "der" the filtered list is [Older], but the screen still shows Old, Older, so shown
        // row 1 must open Older.
        filterWithoutPublishing(rv.getAdapter(), "der");
        rowText(rv, 1).performClick();
        assertEquals("Older", ((CloseContractModel) shadowOf(screen).getNextStartedActivity().getSerializableExtra("contractmodel")).getName());
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("der", false);
        rv = list(screen, 1);
        assertEquals("Older", rowText(rv, 0).getText());

        // with no list loaded, a search does nothing
        stopServer();
        CloseContractActivity offline = Robolectric.buildActivity(CloseContractActivity.class).setup().get();
        ((SearchView) offline.findViewById(R.id.searchView)).setQuery("o", false);
        assertNull(((RecyclerView) offline.findViewById(R.id.rcx)).getAdapter());
    }

    /** Opens the closed list, which holds one contract, and taps it. */
    private OpenCloseContractActivity openClosed() throws Exception {
        // Relies on the closed list holding exactly one contract; list waits for that single row.
        CloseContractActivity screen = Robolectric.buildActivity(CloseContractActivity.class).setup().get();
        rowText(list(screen, 1), 0).performClick();
        return Robolectric.buildActivity(OpenCloseContractActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Checks that the row model, the contract and the partner in the started intent all describe
     * the same row.
     */
    private void assertOpens(Activity screen, RecyclerView rv, int position, String name, String customer) {
        rowText(rv, position).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(name, ((UserModel1) intent.getSerializableExtra("json1")).getName());
        assertEquals(name, ((ContractModel) intent.getSerializableExtra("contractmodel")).getName());
        assertEquals(customer, ((Partner_detail) intent.getSerializableExtra("partner_detail")).getName());
    }

    /** Touches the view's middle, holds for the given time, and lifts. */
    private static void press(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The query follows the '?' directly, so "" returns every contract and callers start filters
     * with '&', as in "&domain=[('name','=','Harvest')]".
     */
    private JSONArray contracts(String query) throws Exception {
        return api("api/account.analytic.account/search?" + query).getJSONArray("data");
    }

    /** Waits until the screen's list shows n rows, laid out. */
    private RecyclerView list(Activity screen, final int n) throws Exception {
        final RecyclerView rv = screen.findViewById(R.id.rcx);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                && rv.findViewHolderForAdapterPosition(n - 1) != null);
        return rv;
    }

    /**
     * Does no layout of its own and relies on list having waited for the holder; a position with
     * no bound holder throws a NullPointerException.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Rows are tapped through their txt view, which holds the row's name.
     */
    private static TextView rowText(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.txt);
    }
}
