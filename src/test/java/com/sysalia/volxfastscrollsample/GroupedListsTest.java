/*
 * Drives the timesheet, goods, notes and purchase screens against the test server, where each
 * screen groups its entries into one row per day, newest day first, and each day row holds an
 * inner list. Every test seeds records through the server API, opens a screen with the intent
 * extras that screen reads, and then acts as a user would: the menu button opens a bottom sheet, a
 * tap edits, and a long press or a multi-select deletes. Each result is checked both on screen and
 * with a server search. The helpers at the bottom read rows and text, and wait for the reloads
 * that each save triggers.
 */
package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-12: the day-grouped lists of timesheets, goods, notes and purchase lines. */
public class GroupedListsTest extends ServerTestBase {
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void timesheetsAddTotalEditAndMultiDelete() throws Exception {
        int cid = create("account.analytic.account", "{\"name\": \"Roof\"}");
        create("contract.timesheet", "{\"contract_id\": " + cid + ", \"date\": \"2020-01-06\", \"time\": \"00:50:00\", \"description\": \"old\"}");
        Intent intent = new Intent().putExtra("cid", "" + cid).putExtra("user_id", "1").putExtra("key2", 0).putExtra("json2", contract("Roof"));
        final TimeSheetActivity activity = Robolectric.buildActivity(TimeSheetActivity.class, intent).setup().get();
        final ListView days = activity.findViewById(R.id.listView1);
        // settle, not waitFor, because opening the screen starts more than one load; acting before
        // they finish could have a late reload replace the rows under the test.
        settle(() -> rows(days) == 1);

        addTimesheet(activity, false, 1, 30, "walls");
        // a picked single-digit day joins the existing row of that day
        addTimesheet(activity, true, 2, 45, "Sand & paint #2 (50%)");
        // Two day rows: today's holds the new 1:30 entry, and 2020-01-06 holds the seeded 00:50
        // entry plus the picked 2:45 one.
        waitFor(() -> rows(days) == 2 && day(days, 0).getChildCount() == 1 && day(days, 1).getChildCount() == 2);
        // newest day first; each day row shows its own entries and total
        assertEquals(today, text(days.getChildAt(0), R.id.tvdate));
        assertEquals("1:30", text(days.getChildAt(0), R.id.tvtotaltime));
        assertEquals("01:30", text(day(days, 0).getChildAt(0), R.id.itemtime1));
        assertEquals("2020-01-06", text(days.getChildAt(1), R.id.tvdate));
        // 00:50 plus 2:45 gives 3:35.
        assertEquals("3:35", text(days.getChildAt(1), R.id.tvtotaltime));
        assertEquals("Sand & paint #2 (50%)", text(day(days, 1).getChildAt(1), R.id.itemdescription));
        // The screen total sums the day totals: 1:30 plus 3:35 is five hours five minutes, and the
        // minutes are shown unpadded as "5:5".
        assertEquals("5:5", ((TextView) activity.findViewById(R.id.tvtotaltime)).getText().toString());

        // a tap edits: the bottom sheet's label sends an update, not a create
        day(days, 0).performItemClick(day(days, 0).getChildAt(0), 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.UpdateTimeSheet), text(sheet.findViewById(R.id.addtimessheet), 0));
        ((EditText) sheet.findViewById(R.id.description)).setText("walls & door #1 (10%)");
        sheet.findViewById(R.id.addtimessheet).performClick();
        waitFor(() -> "walls & door #1 (10%)".equals(text(day(days, 0).getChildAt(0), R.id.itemdescription)));
        assertEquals("01:30", text(day(days, 0).getChildAt(0), R.id.itemtime1));
        // Still three records, so the sheet updated the tapped entry instead of creating a new
        // one.
        assertEquals(3, search("contract.timesheet").length());

        // Selecting both entries of the 2020-01-06 row deletes that day completely, which is why
        // only today's row remains.
        multiDelete(day(days, 1), 0, 1);
        waitFor(() -> rows(days) == 1 && today.equals(text(days.getChildAt(0), R.id.tvdate)));
        assertEquals("walls & door #1 (10%)", search("contract.timesheet").getJSONObject(0).getString("description"));
        assertEquals(1, search("contract.timesheet").length());
    }

    @Test
    public void goodsAddEditAndDelete() throws Exception {
        int cid = create("account.analytic.account", "{\"name\": \"Roof\"}");
        Intent intent = new Intent().putExtra("cid3", "" + cid).putExtra("key3", 0).putExtra("json3", contract("Roof"));
        final GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
        final ListView days = activity.findViewById(R.id.listView2);
        // The list starts empty. rows returns -1 until an adapter is set, so this wait cannot pass
        // before the first load finishes.
        settle(() -> rows(days) == 0);

        Dialog sheet = menuAdd(activity);
        ((EditText) sheet.findViewById(R.id.qty)).setText("3");
        ((EditText) sheet.findViewById(R.id.goodsdescription)).setText("Cable");
        sheet.findViewById(R.id.addmaterial).performClick();
        waitFor(() -> rows(days) == 1 && day(days, 0).getChildCount() == 1);
        assertEquals(today, text(days.getChildAt(0), R.id.tvdate));
        assertEquals("Cable", text(day(days, 0).getChildAt(0), R.id.itemdescription));

        day(days, 0).performItemClick(day(days, 0).getChildAt(0), 0, 0);
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("3", ((EditText) sheet.findViewById(R.id.qty)).getText().toString());
        ((EditText) sheet.findViewById(R.id.qty)).setText("5");
        sheet.findViewById(R.id.addmaterial).performClick();
        waitFor(() -> "5".equals(text(day(days, 0).getChildAt(0), R.id.itemqty)));
        assertEquals(1, search("goods.timesheet").length());

        longPressDelete(day(days, 0), 0);
        waitFor(() -> search("goods.timesheet").length() == 0 && rows(days) == 0);

        stopServer();
        failedSave(activity, R.id.goodsdescription);
    }

    @Test
    public void notesAddFromMenuEditByTapAndDelete() throws Exception {
        int cid = create("account.analytic.account", "{\"name\": \"Roof\"}");
        Intent intent = new Intent().putExtra("cid4", "" + cid).putExtra("key4", 0).putExtra("json4", contract("Roof"));
        ActivityController<NotesListActivity> screen = Robolectric.buildActivity(NotesListActivity.class, intent).setup();
        final NotesListActivity list = screen.get();
        final ListView days = list.findViewById(R.id.lvnotes);
        settle(() -> rows(days) == 0);

        // The notes screen opens another activity instead of a sheet; writeNote builds that
        // activity from the recorded intent.
        shadowOf(list).clickMenuItem(R.id.mybutton);
        writeNote(shadowOf(list).getNextStartedActivity(), "Call the owner");
        // The list reloads only when it comes back to the foreground, so pausing and resuming
        // stands in for returning from the note screen.
        screen.pause().resume();   // back on the list
        waitFor(() -> rows(days) == 1 && day(days, 0).getChildCount() == 1);
        assertEquals("Call the owner", text(day(days, 0).getChildAt(0), R.id.itemdescription));

        day(days, 0).performItemClick(day(days, 0).getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The tap hands the tapped note to the editor as the serializable extra "noteitem".
        assertEquals("Call the owner", ((NoteModel) edit.getSerializableExtra("noteitem")).getName());
        writeNote(edit, "Called");
        assertEquals("Called", search("contract.note").getJSONObject(0).getString("name"));
        assertEquals(1, search("contract.note").length());

        screen.pause().resume();
        waitFor(() -> "Called".equals(text(day(days, 0).getChildAt(0), R.id.itemdescription)));
        longPressDelete(day(days, 0), 0);
        waitFor(() -> search("contract.note").length() == 0 && rows(days) == 0);
    }

    @Test
    public void purchaseLinesBorderedUntilReopenedAndDeletedByOneOrSeveralIds() throws Exception {
        final int threads = volleyThreads();
        create("purchase.line.zclick", "{\"name\": \"Nails\", \"qty\": 2}");
        final PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        final ListView days = activity.findViewById(R.id.listView2);
        settle(() -> rows(days) == 1);
        assertNull(day(days, 0).getChildAt(0).getBackground());

        for (final String name : new String[]{"Screws", "Nuts & bolts"}) {
            Dialog sheet = menuAdd(activity);
            ((EditText) sheet.findViewById(R.id.qty)).setText("1");
            ((EditText) sheet.findViewById(R.id.purchasedescription)).setText(name);
            sheet.findViewById(R.id.addmaterial).performClick();
            // A new line is appended to the end of today's row, so the wait reads the last child.
            waitFor(() -> name.equals(text(day(days, 0).getChildAt(day(days, 0).getChildCount() - 1), R.id.itemdescription)));
        }
        assertEquals(3, day(days, 0).getChildCount());
        assertNotNull(day(days, 0).getChildAt(2).getBackground());

        day(days, 0).performItemClick(day(days, 0).getChildAt(2), 2, 2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.UpdatePurchase), text(sheet.findViewById(R.id.addmaterial), 0));
        ((EditText) sheet.findViewById(R.id.purchasedescription)).setText("Nuts & bolts #2 (50%)");
        sheet.findViewById(R.id.addmaterial).performClick();
        waitFor(() -> "Nuts & bolts #2 (50%)".equals(text(day(days, 0).getChildAt(2), R.id.itemdescription)));
        // Index 2 of the server search is the third line created, "Nuts & bolts", so the edit
        // changed that record in place.
        assertEquals("Nuts & bolts #2 (50%)", search("purchase.line.zclick").getJSONObject(2).getString("name"));

        final PurchaseActivity again = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        final ListView reopened = again.findViewById(R.id.listView2);
        waitFor(() -> rows(reopened) == 1 && day(reopened, 0).getChildCount() == 3 && day(reopened, 0).getChildAt(2).getBackground() == null);
        // Always true: this only adds the pause that lets the reopened screen's extra loads
        // finish.
        settle(() -> true);

        multiDelete(day(reopened, 0), 0, 2);
        waitFor(() -> search("purchase.line.zclick").length() == 1 && day(reopened, 0).getChildCount() == 1);
        assertEquals("Screws", text(day(reopened, 0).getChildAt(0), R.id.itemdescription));
        multiDelete(day(reopened, 0), 0);
        waitFor(() -> search("purchase.line.zclick").length() == 0 && rows(reopened) == 0);
        // each request queue stops once its request is done
        waitFor(() -> volleyThreads() <= threads);

        stopServer();
        failedSave(again, R.id.purchasedescription);
    }

    // ---- what a user does ----

    /** Adds an entry for today, or with pickDate for 6 January 2020 picked in the date picker. */
    private void addTimesheet(Activity activity, boolean pickDate, int hour, int minute, String description) throws Exception {
        Dialog sheet = menuAdd(activity);
        // The date field is prefilled with today's date, which is the date used unless a date is
        // picked.
        assertEquals(today, text(sheet.findViewById(R.id.date), 0));
        if (pickDate) {
            sheet.findViewById(R.id.date).performClick();
            DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 0 is January.
            datePicker.updateDate(2020, 0, 6);
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        sheet.findViewById(R.id.time1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker's callback writes into the sheet through the main looper; idling it
        // first lets the time reach the sheet before the save.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.description)).setText(description);
        sheet.findViewById(R.id.addtimessheet).performClick();
    }

    private void writeNote(Intent intent, String text) throws Exception {
        final NotesActivity note = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
        ((EditText) note.findViewById(R.id.notes)).setText(text);
        note.findViewById(R.id.save).performClick();
        // The note screen finishes only after its save completes, so this wait also waits for the
        // server.
        waitFor(note::isFinishing);
    }

    private Dialog menuAdd(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.mybutton);
        // The menu button opens a sheet dialog, which is therefore the latest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Saves a line the server can't take, and is told so. */
    private void failedSave(Activity activity, int description) throws Exception {
        Dialog sheet = menuAdd(activity);
        ((EditText) sheet.findViewById(R.id.qty)).setText("1");
        ((EditText) sheet.findViewById(description)).setText("Tape");
        sheet.findViewById(R.id.addmaterial).performClick();
        // Waits for the failure toast; the wait fails after 10 s if the toast never appears.
        waitFor(() -> activity.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A long press on the first row selects it (multiple-choice mode), taps add the others. */
    private void multiDelete(ListView inner, int... rows) {
        // Checking the first row starts the list's choice action mode, and in that mode each later
        // click toggles a row's selection.
        inner.setItemChecked(rows[0], true);
        for (int k = 1; k < rows.length; k++) inner.performItemClick(inner.getChildAt(rows[k]), rows[k], rows[k]);
        // ListView has no public getter for its action mode, so the delete item is reached through
        // the private field.
        ActionMode mode = ReflectionHelpers.getField(inner, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Deleting asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void longPressDelete(ListView inner, int row) {
        // The long-click listener is invoked directly, which opens the same confirmation dialog
        // that a real long press would.
        inner.getOnItemLongClickListener().onItemLongClick(inner, inner.getChildAt(row), row, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- reading the screen and the server ----

    private static UserModel1 contract(String name) {
        // Only the name is set; the screens read this object from their json extras.
        UserModel1 contract = new UserModel1();
        contract.setName(name);
        return contract;
    }

    /** Waits for the screen, then lets the reloads started on opening it finish. */
    private void settle(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(condition);
        // 700 ms after the first match gives the reloads started on opening the screen time to
        // arrive. The condition is then checked again, because a reload can change it.
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
        waitFor(condition);
    }

    private JSONArray search(String model) throws Exception {
        // The server's search answer keeps its records under "data".
        return api("api/" + model + "/search").getJSONArray("data");
    }

    private static int rows(ListView days) {
        // -1 means the adapter is not set yet, which keeps "0 rows" distinct from "not loaded".
        return days.getAdapter() == null ? -1 : days.getChildCount();
    }

    private static ListView day(ListView days, int i) {
        // Each day row holds its own inner list of entries.
        return days.getChildAt(i).findViewById(R.id.lvitemtimeshhet);
    }

    private static String text(View view, int id) {
        // Pass 0 when the view is itself the TextView, such as a sheet button.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }
}
