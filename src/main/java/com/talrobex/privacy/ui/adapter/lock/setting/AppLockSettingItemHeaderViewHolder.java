/*
 * Shows the title of a TitledList as a section header row.
 */
package com.talrobex.privacy.ui.adapter.lock.setting;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.TitledList;

/**
 *
 *   应用锁设置界面的ViewHolder
 */
public class AppLockSettingItemHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;

    public AppLockSettingItemHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
    }

    public void update(TitledList model) {
        // Only the title is read from the model. The text view was found once in the constructor
        // and is reused on every update.
        mTitleView.setText(model.title);
    }

}
