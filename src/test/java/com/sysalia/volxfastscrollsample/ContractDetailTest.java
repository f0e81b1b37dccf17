/*
 * Checks the contract detail screen, which open builds with the extras the contract list sends.
 * The first test taps the timesheet, goods and notes buttons and checks that each started screen
 * receives this contract's id and name, and that opening the notes marks the note read on the
 * server. The second test fills the attachment grid with the contract's files and one file that
 * belongs to another contract. It then checks that a tap starts a viewer and marks the file read,
 * that a confirmed long press deletes the file, and that a tap with no matching app shows a toast.
 */
package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContractDetailTest extends ServerTestBase {
    /**
     * Base64 image data stored as the photo attachment's datas.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    /**
     * Builds the timesheet and goods screens from the intents the detail started, so each sees
     * exactly the extras passed by the detail.
     */
    @Test
    public void detailOpensTimesheetsGoodsAndNotesOfItsContract() throws Exception {
        int c = create("account.analytic.account", "{\"name\":\"Repair\"}");
        int note = create("contract.note", "{\"name\":\"Call back\",\"contract_id\":" + c + "}");
        final ParticularContractActivity detail = open(c, "Repair", "Acme");
        assertEquals("Repair", ((TextView) detail.findViewById(R.id.tvcontractname)).getText());
        assertEquals("Acme", ((TextView) detail.findViewById(R.id.tvcustomer)).getText());
        // user_id arrives from the server after the screen opens, and the timesheet intent passes
        // it on, so the button must wait for it.
        waitFor(() -> detail.user_id != null);

        detail.findViewById(R.id.bttimesheet).performClick();
        Intent timesheets = shadowOf(detail).getNextStartedActivity();
        // The expected user id is the server's id for the admin login.
        assertEquals(api("api/res.users/search?domain=[('login','=','admin')]").getJSONArray("data").getJSONObject(0).getString("id"),
                timesheets.getStringExtra("user_id"));
        TimeSheetActivity t = Robolectric.buildActivity(TimeSheetActivity.class, timesheets).setup().get();
        assertEquals(String.valueOf(c), t.contractid);
        assertEquals("Repair", ((TextView) t.findViewById(R.id.contactname)).getText());

        detail.findViewById(R.id.btgoods).performClick();
        GoodsActivity g = Robolectric.buildActivity(GoodsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals(String.valueOf(c), g.contractid);
        assertEquals("Repair", ((TextView) g.findViewById(R.id.contactname)).getText());

        detail.findViewById(R.id.btnotes).performClick();
        Robolectric.buildActivity(NotesListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // Only building NotesListActivity is needed; its load marks the contract's note read on
        // the server, which the poll detects.
        waitFor(() -> api("api/contract.note/search?domain=[('id','='," + note + ")]").getJSONArray("data").getJSONObject(0).getBoolean("is_read"));
    }

    @Test
    public void attachmentsTapOpensViewerAndMarksReadLongPressDeletes() throws Exception {
        int c = create("account.analytic.account", "{\"name\":\"Repair\"}");
        String vals = "{\"res_model\":\"account.analytic.account\",\"res_id\":" + c + ",";
        int pdf = create("ir.attachment", vals + "\"name\":\"plan.pdf\",\"type\":\"pdf\",\"datas\":\"JVBERi0xLjQK\"}");
        int png = create("ir.attachment", vals + "\"name\":\"photo.png\",\"type\":\"png\",\"datas\":\"" + PNG + "\"}");
        // This attachment belongs to contract c + 1, so the grid must hold only the two files of
        // c.
        create("ir.attachment", "{\"res_model\":\"account.analytic.account\",\"res_id\":" + (c + 1) + ",\"name\":\"other.pdf\",\"type\":\"pdf\"}");
        ParticularContractActivity detail = open(c, "Repair", "");
        final GridView grid = detail.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertEquals("plan.pdf", ((TextView) grid.getChildAt(0).findViewById(R.id.filename)).getText());
        // The photo is unread, so its cell carries a border background.
        assertNotNull(grid.getChildAt(1).getBackground());

        grid.getChildAt(1).findViewById(R.id.grid_item_image).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
        // The viewer's data is the url the server reports for the second attachment of c.
        assertEquals(attachments(c).getJSONObject(1).getString("url"), viewer.getDataString());
        final Object before = grid.getAdapter();
        // After the tap the grid is rebuilt with a new adapter once the read flag is saved, which
        // is when the border goes.
        waitFor(() -> grid.getAdapter() != before && grid.getChildCount() == 2);
        assertTrue(attachments(c).getJSONObject(1).getBoolean("is_read"));
        assertNull(grid.getChildAt(1).getBackground());

        // performLongClick returns true only when a handler consumes the long press, here by
        // showing the delete dialog.
        assertTrue(grid.getChildAt(0).findViewById(R.id.grid_item_image).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, attachments(c).length());
        // Deleting cell 0 removes the pdf, so the remaining attachment has the png's id.
        assertEquals(png, attachments(c).getJSONObject(0).getInt("id"));

        // with no app to show it, a tap says so
        shadowOf(detail.getApplication()).checkActivities(true);
        grid.getChildAt(0).findViewById(R.id.grid_item_image).performClick();
        assertEquals(detail.getString(R.string.no_viewer), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the detail with the extras the contract list passes. */
    private ParticularContractActivity open(int id, String name, String customer) {
        // Only the name is set on the list row model, which is all the detail reads from json1
        // here.
        UserModel1 row = new UserModel1();
        row.setName(name);
        // Partner_detail carries the customer as its name with every other field empty.
        Intent intent = new Intent().putExtra("key1", 0).putExtra("json1", row)
                .putExtra("contractmodel", new ContractModel(String.valueOf(id), name, true, false, false, false, "0", "0", "0"))
                .putExtra("partner_detail", new Partner_detail("", customer, "", "", "", "", "", "", "", "", ""));
        return Robolectric.buildActivity(ParticularContractActivity.class, intent).setup().get();
    }

    /**
     * Searches by res_id alone, and the tests read results by position in creation order (pdf at
     * 0, png at 1).
     */
    private JSONArray attachments(int contract) throws Exception {
        return api("api/ir.attachment/search?domain=[('res_id','='," + contract + ")]").getJSONArray("data");
    }
}
