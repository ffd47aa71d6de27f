/*
 * Holds a section header row and shows the title of a TitledList in its title view; update must be
 * called for each bind.
 */
package com.talrobex.privacy.ui.adapter.notification;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.TitledList;

public class NotificationSettingItemHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;

    public NotificationSettingItemHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
    }


    public void update(TitledList item) {
        mTitleView.setText(item.title);
    }
}
