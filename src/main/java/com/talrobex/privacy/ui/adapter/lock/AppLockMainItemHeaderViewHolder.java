/*
 * Header row holder that puts a TitledList's title into its single TextView.
 */
package com.talrobex.privacy.ui.adapter.lock;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.TitledList;

public class AppLockMainItemHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleView;

    public AppLockMainItemHeaderViewHolder(View itemView) {
        super(itemView);
        // 标题的TextView
        mTitleView = itemView.findViewById(R.id.title);
    }

    /**
     * Takes the raw TitledList type, so any group's title can be shown whatever its item type.
     */
    public void update(TitledList appLockAppInfoTitledList) {
        mTitleView.setText(appLockAppInfoTitledList.title);
    }

}
