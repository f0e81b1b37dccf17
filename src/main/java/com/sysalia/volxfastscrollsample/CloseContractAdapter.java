/*
 * Shows the names of closed contracts in a RecyclerView, filters them by a search string, and
 * opens OpenCloseContractActivity for the tapped row. It keeps two lists in step: the UserModel1
 * names that are displayed and the CloseContractModel entries passed on a tap, each with a full
 * copy for resetting the filter. The filter narrows both lists with the same name test, and
 * getList gives an IVolxAdapter caller the names currently shown.
 */
package com.sysalia.volxfastscrollsample;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sysalia.volxfastscroll.IVolxAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CloseContractAdapter extends RecyclerView.Adapter<CloseContractAdapter.ViewHolder> implements IVolxAdapter, Filterable {
    private Context mCtx;
    /**
     * mDataset and closecontract_list are the shown lists and are replaced by filtering; all_names
     * and all_closecontracts keep the lists passed in.
     */
    private List<UserModel1> mDataset,all_names;
    private List<CloseContractModel> closecontract_list,all_closecontracts;
    @Override
    public List<Object> getList() {
        // Returns a new list over the shown names, so a caller holding it does not see later
        // filter changes.
        return new ArrayList<Object>(mDataset);
    }

    public CloseContractAdapter(Context mCtx, List<UserModel1> mDataset, List<CloseContractModel> closecontract_list) {
        this.mCtx = mCtx;
        this.mDataset = mDataset;
        this.closecontract_list=closecontract_list;
        // The full and shown fields start as the same list objects; filtering assigns new lists to
        // the shown fields only, so the full ones stay intact.
        this.all_closecontracts=closecontract_list;
        this.all_names=mDataset;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main1, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your mDataset at this position
        // - replace the contents of the view with that element
        holder.txt.setText(mDataset.get(position).getName());
        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound, and it indexes both shown
                // lists, which hold matching entries at each index.
                final int value=position;
                Intent i = new Intent(mCtx, OpenCloseContractActivity.class);
                i.putExtra("key1",value);
                i.putExtra("json1",(Serializable) mDataset.get(value));
                i.putExtra("contractmodel",(Serializable) closecontract_list.get(value));
                // Needed because mCtx is only known to be a Context, and starting an activity from
                // a context that is not an activity requires a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt;
        public ViewHolder(View v) {
            super(v);
            txt=v.findViewById(R.id.txt);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs this off the main thread, so the lists are only built here
                // and publishResults puts them in place.
                String charString = charSequence.toString();
                List<UserModel1> users;
                List<CloseContractModel> contracts;
                // An empty query gives back the full lists, so clearing the search shows every
                // contract again.
                if (charString.isEmpty()) {
                    users = all_names;
                    contracts=all_closecontracts;
                } else {
                    ArrayList<UserModel1> filteredList = new ArrayList<>();
                    ArrayList<CloseContractModel> closefilteredList = new ArrayList<>();
                    for (CloseContractModel row : all_closecontracts) {
                        // Matching is a case-insensitive substring test, so "ALP" matches "Alpha";
                        // the same test runs over the names, which were filled from the contracts'
                        // names, so both filtered lists keep the same order and length.
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) ) {
                            closefilteredList.add(row);
                        }
                    }
                    for (UserModel1 row : all_names) {
                        // name match condition
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(row);
                        }
                    }
                    users = filteredList;
                    contracts=closefilteredList;
                }
                FilterResults filterResults = new FilterResults();
                // Both lists travel together in one array, so publishResults swaps them at the
                // same time.
                filterResults.values = new Object[]{users, contracts};
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Object[] lists = (Object[]) filterResults.values;
                mDataset = (List<UserModel1>) lists[0];
                closecontract_list = (List<CloseContractModel>) lists[1];
                // Redraws all rows, since the shown lists can change in any way.
                notifyDataSetChanged();
            }
        };
    }
}
