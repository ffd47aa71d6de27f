/*
 * Shows settings as groups, where each TitledList becomes a header row (main_item_title in a
 * SettingItemHeaderViewHolder) followed by its SettingItems as child rows (settings_item in a
 * SettingItemViewHolder). GroupRecyclerAdapter holds the group list and calls these overrides with
 * group and child positions to count, create and bind rows, so this class only maps positions to
 * items and inflates layouts.
 */
package com.talrobex.privacy.ui.adapter.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.adapter.main.GroupRecyclerAdapter;
import com.talrobex.privacy.work.model.SettingItem;
import com.talrobex.privacy.work.model.TitledList;

import java.util.List;

public class SettingsAdapter extends GroupRecyclerAdapter<TitledList<SettingItem>, SettingItemHeaderViewHolder, SettingItemViewHolder> {
    /**
     * Used only to inflate layouts, because the base constructor receives just the data.
     */
    private Context mContext;

    public SettingsAdapter(Context context, List<TitledList<SettingItem>> data) {
        super(data);
        mContext = context;
    }

    public void updateData(List<TitledList<SettingItem>> items) {
        // Leaves replacing the groups and refreshing the rows to the base class's
        // updateAdapterData.
        updateAdapterData(items);
    }

    @Override
    protected int getChildCount(TitledList<SettingItem> item) {
        // A group's row count is its list size, so a group with an empty list adds no child rows.
        return item.items.size();
    }

    @Override
    protected void onBindChildViewHolder(SettingItemViewHolder holder, int groupPos, int childPos, boolean isLast) {
        // Finds the item by group, then by child index; isLast comes from the base class and is
        // passed to the holder unchanged.
        SettingItem item = getGroup(groupPos).items.get(childPos);
        holder.update(item, isLast);
    }

    @Override
    protected void onBindGroupViewHolder(SettingItemHeaderViewHolder holder, int groupPos) {
        holder.update(getGroup(groupPos));
    }

    @Override
    protected SettingItemViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new SettingItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.settings_item, parent, false));
    }

    @Override
    protected SettingItemHeaderViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new SettingItemHeaderViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.main_item_title, parent, false));
    }

}
