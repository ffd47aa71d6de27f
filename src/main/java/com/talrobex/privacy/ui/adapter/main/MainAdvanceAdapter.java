/*
 * Binds a list of AdvanceItem rows to MainItemAdvanceViewHolder rows, inflated from the advance
 * item layout, and passes each row tap to the click listener held by the base adapter.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.AdvanceItem;

import java.util.List;

public class MainAdvanceAdapter extends MainRecyclerAdapter<AdvanceItem, MainItemAdvanceViewHolder> {


    public MainAdvanceAdapter(Context context, List<AdvanceItem> mItems) {
        super(context);
        // Sets the base list directly rather than through update, so no change notification is
        // sent here.
        this.mItems = mItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainItemAdvanceViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.main_advance_item, parent, false));
    }

    @Override
    protected void onBindMainItemViewHolder(MainItemAdvanceViewHolder viewHolder, final int position) {
        // Skips binding when the list is missing or the position is past its end.
        if (mItems == null || mItems.size() <= position) {
            return;
        }
        AdvanceItem item = mItems.get(position);
        // Only the last row gets isEnd true; with three items, only position 2 does.
        viewHolder.update(item, (position == mItems.size() - 1));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the position captured at bind time, with the item and holder.
                    mListener.onItemClick(position, item, viewHolder);
                }
            }
        });
    }

}
