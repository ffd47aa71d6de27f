/*
 * Shows a flat list of SettingItem rows in a RecyclerView, each inflated from settings_item and
 * filled by SettingItemViewHolder, with the last row flagged so the holder knows it ends the list.
 * updateData replaces the whole list and redraws every row, and row clicks go to the listener held
 * by MainRecyclerAdapter.
 */
package com.talrobex.privacy.ui.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.adapter.main.MainRecyclerAdapter;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

public class PasswordSettingAdapter extends MainRecyclerAdapter<SettingItem, SettingItemViewHolder> {

    public PasswordSettingAdapter(Context context, List<SettingItem> items) {
        super(context);
        mItems = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SettingItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.settings_item, parent, false));
    }

    public void updateData(List<SettingItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindMainItemViewHolder(final SettingItemViewHolder holder, final int position) {
        // A null list or a position past the end, for example after the list shrank, binds nothing
        // and leaves the holder showing its previous contents.
        if (mItems == null || mItems.size() <= position) {
            return;
        }

        final SettingItem item = mItems.get(position);
        // isLastItem is true only for position size - 1; with 5 items, only position 4 gets true.
        holder.update(item, position == mItems.size() - 1);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // position and item are captured when the row is bound, so the listener gets the
                // values from the most recent bind of this holder.
                mListener.onItemClick(position, item, holder);
            }
        });
    }

}
