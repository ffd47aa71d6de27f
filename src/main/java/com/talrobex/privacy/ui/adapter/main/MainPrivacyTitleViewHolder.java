/*
 * Fills one title row from an IconItemModel: title text, icon resource, a badge image shown only
 * for a non-zero badge resource, and a red dot.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.IconItemModel;

public class MainPrivacyTitleViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon;
    private final TextView title;
    private final ImageView imgBadge;
    private final ImageView dot;

    public MainPrivacyTitleViewHolder(View itemView) {
        super(itemView);
        dot = itemView.findViewById(R.id.red_dot);
        icon = itemView.findViewById(R.id.img_item_title);
        title = itemView.findViewById(R.id.item_name);
        imgBadge = itemView.findViewById(R.id.img_item_tag_badge);
    }

    public void update(IconItemModel item) {
        // The red dot shows only for type 3 items while the app lock red dot setting reads false;
        // every other type hides it.
        if (item.type == 3 && !PrivacySettings.getAppLockRedDot()) {
            dot.setVisibility(View.VISIBLE);
        } else {
            dot.setVisibility(View.GONE);
        }
        title.setText(item.title);
        icon.setImageResource(item.icon);
        // A zero badge resource hides the badge, which is how the title adapter removes it.
        if (item.getIconRes() != 0) {
            imgBadge.setVisibility(View.VISIBLE);
            imgBadge.setImageResource(item.getIconRes());
        } else {
            imgBadge.setVisibility(View.GONE);
        }
    }

}
