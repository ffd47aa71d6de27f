/*
 * Shows the title of a TitledList in a header row; the title view is found once in the constructor
 * and set on each update.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.TitledList;

public class MainItemHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;

    public MainItemHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
    }

    public void update(TitledList titledList) {
        mTitleView.setText(titledList.title);
    }
}
