/*
 * Supplies purchase line rows to DayListAdapter and overrides chooseDeletes to give a day's
 * ListView a modal multi-select. Checking a row toggles it in the PurchaseListAdapter's selection.
 * Confirming delete removes the selected rows from that adapter and sends one unlink request for
 * their ids, and selectAll checks every row of the day at position.
 */
package com.sysalia.volxfastscrollsample;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sysalia.volxfastscrollsample.InterfaceClasses.PurchaseInterface;

import java.util.ArrayList;

/**
 * The purchase lines by day; a tap or a delete goes to the PurchaseInterface. A long press starts
 * multiple selection; its delete removes the selected lines and reports null with true.
 */
public class NewPurchaseAdapter extends DayListAdapter<PurchaseModel> {
    private PurchaseInterface mListener;

    public NewPurchaseAdapter(Context context, ArrayList<String> datelist, ArrayList<ArrayList<PurchaseModel>> List, PurchaseInterface purchaseInterface) {
        super(context, datelist, List);
        this.mListener = purchaseInterface;
    }

    @Override
    ListAdapter entriesAdapter(ArrayList<PurchaseModel> entries) {
        // Purchase rows reuse the goods row layout.
        return new PurchaseListAdapter(context, R.layout.goods_item_adapter, entries, emailurl, token, db);
    }

    @Override
    String model() {
        return "purchase.line.zclick";
    }

    @Override
    String idOf(PurchaseModel entry) {
        return entry.getId();
    }

    @Override
    void report(PurchaseModel entry, boolean deleted) {
        if (mListener != null) {
            mListener.onPurchaseData(entry, deleted);
        }
    }

    @Override
    void chooseDeletes(final ListView listView_item, final int position) {
        // The cast needs the ListView to hold the adapter from entriesAdapter. Removals and
        // selection go through that adapter.
        final PurchaseListAdapter adapter = (PurchaseListAdapter) listView_item.getAdapter();
        // In this mode, a long press starts the action mode, and unchecking the last row ends it.
        listView_item.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView_item.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the framework that the menu from onCreateActionMode never needs
                // updating.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The inflated menu supplies the delete and selectAll items handled below.
                mode.getMenuInflater().inflate(R.menu.multiple_delete, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.delete_desc);
                        // NO has no listener, so the dialog just closes and the selection and
                        // action mode stay.
                        builder.setNegativeButton(R.string.NO, null);
                        builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Highest position first, so each removal shifts only positions
                                // already read.
                                SparseBooleanArray selected = adapter.getSelectedIds();
                                ArrayList<String> purchaseid_list = new ArrayList<>();
                                for (int i = (selected.size() - 1); i >= 0; i--) {
                                    // Entries whose value is false are skipped, so only positions
                                    // still marked true are removed.
                                    if (selected.valueAt(i)) {
                                        PurchaseModel selecteditem = adapter.getItem(selected.keyAt(i));
                                        adapter.remove(selecteditem);
                                        // Ids are collected during the descending walk, so the
                                        // list ends highest position first. For example, selecting
                                        // rows 0 and 2 gives row 2's id, then row 0's.
                                        purchaseid_list.add(idOf(selecteditem));
                                    }
                                }
                                // One id goes in the path, several in unlink_ids as "[12,7]".
                                String delete_url;
                                if (purchaseid_list.size() == 1) {
                                    delete_url = emailurl + "/api/" + model() + "/unlink/" + purchaseid_list.get(0) + "?db=" + db + "&token=" + token;
                                } else {
                                    // With nothing selected, the list is empty and this branch
                                    // sends unlink_ids=[]. The list is inserted without URL
                                    // encoding.
                                    delete_url = emailurl + "/api/" + model() + "/unlink?token=" + token + "&db=" + db + "&unlink_ids=" + purchaseid_list.toString().replace(" ", "");
                                }
                                // delete comes from DayListAdapter. The rows are already removed
                                // from the adapter before this request is sent.
                                delete(delete_url);
                                // Ends the action mode once the request is queued.
                                mode.finish();
                                selected.clear();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.drawable.questionicon);
                        alert.setTitle(R.string.confirm);
                        alert.show();
                        return true;
                    case R.id.selectAll:
                        // Covers only this day's lines.
                        final int checkedCount = MainList.get(position).size();
                        // In this mode, setItemChecked reports to onItemCheckedStateChanged below,
                        // which toggles the row in the adapter. The adapter's selection is
                        // therefore reset before the loop.
                        adapter.removeSelection();
                        // The day's entry count gives the rows to check. For example, a day with 3
                        // lines checks rows 0, 1 and 2.
                        for (int i = 0; i < checkedCount; i++) {
                            listView_item.setItemChecked(i, true);
                        }
                        // Shows the day's full count, for example "3  Selected", replacing the
                        // titles set by the callbacks during the loop.
                        mode.setTitle(checkedCount + "  Selected");
                        return true;
                    default:
                        // false leaves any other menu item to other handlers.
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // getCheckedItemCount already includes this change, so the title counts the row
                // just toggled.
                mode.setTitle(listView_item.getCheckedItemCount() + "  Selected");
                adapter.toggleSelection(position);
            }
        });
    }
}
