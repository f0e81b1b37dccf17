package com.sysalia.volxfastscrollsample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VolxTest extends ServerTestBase {

    @Test
    public void lettersScrollTheClosedContractsEvenWhenFiltered() throws Exception {
        for (String name : new String[] {"Omega", "Beta", "Alpha", "Delta"})
            create("account.analytic.account", "{\"name\":\"" + name + "\",\"state\":\"close\"}");
        create("account.analytic.account", "{\"name\":\"Open one\"}");
        CloseContractActivity screen = Robolectric.buildActivity(CloseContractActivity.class).setup().get();
        final RecyclerView rv = screen.findViewById(R.id.rcx);
        rv.getLayoutParams().height = 40;   // a window one row high, so a letter must scroll to show its row
        rv.requestLayout();
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        final long settled = System.currentTimeMillis() + 1000;   // onCreate and onPostResume each load, each builds a Volx
        waitFor(() -> System.currentTimeMillis() > settled);

        FrameLayout frame = screen.findViewById(R.id.activity_use);
        assertEquals(2, frame.getChildCount());   // the list and one column, not one per load
        LinearLayout column = (LinearLayout) frame.getChildAt(1);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < column.getChildCount(); i++) letters.append(((TextView) column.getChildAt(i)).getText());
        assertEquals("ABDO", letters.toString());

        assertEquals("Alpha", shownRow(rv));
        column.getChildAt(3).performClick();
        assertEquals("Omega", shownRow(rv));
        column.getChildAt(0).performClick();
        assertEquals("Alpha", shownRow(rv));

        // filtered to Beta, Delta: D is the second row of the filtered list, not the third of the full one
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("ta", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Beta", shownRow(rv));
        column.getChildAt(2).performClick();
        assertEquals("Delta", shownRow(rv));
    }

    /** Lets the list lay out, then returns the text of its top visible row. */
    private String shownRow(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        return ((TextView) lm.findViewByPosition(lm.findFirstVisibleItemPosition()).findViewById(R.id.txt)).getText().toString();
    }
}
