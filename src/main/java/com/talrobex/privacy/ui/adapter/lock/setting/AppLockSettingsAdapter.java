/*
 * Shows SettingItem rows through MainRecyclerAdapter, which supplies mItems, mContext and
 * mListener. Each bind fills a row, flags the last one and sends row clicks to the listener.
 */
package com.talrobex.privacy.ui.adapter.lock.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.adapter.main.MainRecyclerAdapter;
import com.talrobex.privacy.work.model.SettingItem;

import java.util.List;

/**
 *
 *   应用设置的Adapter
 */
public class AppLockSettingsAdapter extends MainRecyclerAdapter<SettingItem, AppLockSettingItemViewHolder> {

    public AppLockSettingsAdapter(Context context, List<SettingItem> models) {
        super(context);
        // The list is stored as given, not copied, so later changes to it show up after a rebind.
        mItems = models;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void update(List<SettingItem> models) {
        // Swaps in the new list and redraws every row; no per-item diff is made.
        mItems = models;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindMainItemViewHolder(final AppLockSettingItemViewHolder holder, final int position) {
        if (mItems != null && position < mItems.size()) {
            final SettingItem item = mItems.get(position);
            // With 4 items, only position 3 gets true and hides its divider.
            holder.update(item, position == mItems.size() - 1);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still gets the
                    // click.
                    if (mListener != null) {
                        mListener.onItemClick(position, item, holder);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public AppLockSettingItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppLockSettingItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app_lock_setting, parent, false));
    }

}
