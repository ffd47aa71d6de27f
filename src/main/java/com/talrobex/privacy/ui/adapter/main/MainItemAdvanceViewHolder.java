/*
 * Fills one advanced-settings row from an AdvanceItem: title, description, icon, a right-hand text
 * and a checkbox. Rows of type 1 show the checkbox and hide the arrow and right text; every other
 * type shows the arrow and right text instead. The right text's layout colours are saved at
 * construction so a reused row can go back to them.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.subscription.PaySettings;
import com.talrobex.privacy.work.model.AdvanceItem;

public class MainItemAdvanceViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView tvTitle;
    private final TextView tvDetail;
    public final CheckBox checkbox;
    private final ImageView ivArrow;
    private final TextView tvRightDetail;
    private final ColorStateList defaultRightDetailColors;
    /**
     * Evaluated once, when the class is first loaded, and shared by all holders.
     */
    private static final boolean vipFlagEnable = PaySettings.isSubscribeAddNumberEnabled();

    public MainItemAdvanceViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.img_item_icon);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDetail = itemView.findViewById(R.id.tv_detail);
        checkbox = itemView.findViewById(R.id.checkbox);
        ivArrow = itemView.findViewById(R.id.iv_arrow);
        tvRightDetail = itemView.findViewById(R.id.tv_right_detail);
        // Captured before any bind changes the colour, so it holds the layout's own colours.
        defaultRightDetailColors = tvRightDetail.getTextColors();
    }

    /**
     * Changes only the checkbox; item.checked is not updated, so the next update call puts back
     * the item's value.
     */
    public void setSwitchOn(boolean isOn) {
        checkbox.setChecked(isOn);
    }

    public void update(AdvanceItem item, boolean isEnd) {
        tvTitle.setText(item.title);
        tvDetail.setText(item.description);

        // The item's iconPath field is what appears as the right-hand text.
        tvRightDetail.setText(item.iconPath);
        // A colour resource of 0 or less restores the default text colour.
        if (item.sourceType > 0) {
            // sourceType is treated as a colour resource id and resolved through the app context's
            // resources.
            tvRightDetail.setTextColor(AppContext.get().getResources().getColor(item.sourceType));
        } else {
            tvRightDetail.setTextColor(defaultRightDetailColors);
        }

        icon.setImageDrawable(item.iconDrawable);
        if (item.type == 1) {
            checkbox.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            tvRightDetail.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the checkbox's space in the layout, unlike the GONE used for the
            // arrow and text on type 1 rows.
            checkbox.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            tvRightDetail.setVisibility(View.VISIBLE);
        }
        // The checked state is set for every type, even when the box is hidden.
        checkbox.setChecked(item.checked);
    }
}
