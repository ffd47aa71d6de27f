/*
 * Fills one hide-category row from an OrderedItemModel: a title, an icon resource, a main count
 * and an optional second count.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.OrderedItemModel;

public class MainPrivacyHideViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView name;
    private final TextView count;
    private final ImageView waitingIcon;
    private final TextView mSecondCount;

    public MainPrivacyHideViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.img_hide_icon);
        name = itemView.findViewById(R.id.hide_type_name);
        count = itemView.findViewById(R.id.hide_type_count);
        waitingIcon = itemView.findViewById(R.id.img_waiting);
        mSecondCount = itemView.findViewById(R.id.second_count);
    }

    public void update(OrderedItemModel item) {
        // The waiting icon is hidden on every bind, so a recycled row never keeps showing it.
        waitingIcon.setVisibility(View.GONE);
        name.setText(item.title);
        // The main count view shows item.count.
        count.setText(String.valueOf(item.count));
        // item.icon is a drawable resource id, not a drawable.
        icon.setImageResource(item.icon);
        // The second count appears only when secondCount is positive. Zero or below hides it, so
        // reused rows don't keep an old value.
        if (item.secondCount > 0) {
            mSecondCount.setVisibility(View.VISIBLE);
            // For a secondCount of 5 the view reads "5".
            mSecondCount.setText(String.valueOf(item.secondCount));
        } else {
            mSecondCount.setVisibility(View.GONE);
        }
    }

}
