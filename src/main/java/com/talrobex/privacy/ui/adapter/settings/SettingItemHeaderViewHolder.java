/*
 * Binds a group header row: the title TextView is looked up once in the constructor, and update
 * copies a TitledList's title into it.
 */
package com.talrobex.privacy.ui.adapter.settings;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.TitledList;

public class SettingItemHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;

    public SettingItemHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
    }

    public void update(TitledList item) {
        mTitleView.setText(item.title);
    }
}
