/*
 * Holds the views of one settings row and fills them from a SettingItem: title, an optional detail
 * line, one trailing widget chosen by type, and a red dot. The views are looked up once in the
 * constructor. update sets the visibility of each trailing widget on every call, so a recycled
 * holder shows nothing left over from the item it showed before.
 */
package com.talrobex.privacy.ui.adapter.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.SettingItem;

public class SettingItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView tvTitle;
    private TextView tvDetail;
    public CheckBox checkbox;
    private ImageView ivArrow;
    private TextView tvText;
    private ImageView ivRedDot;

    public SettingItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.left_icon);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDetail = itemView.findViewById(R.id.tv_detail);
        checkbox = itemView.findViewById(R.id.checkbox);
        ivArrow = itemView.findViewById(R.id.iv_arrow);
        tvText = itemView.findViewById(R.id.tv_text);
        ivRedDot = itemView.findViewById(R.id.iv_setting_red_dot);
    }

    /**
     * Changes only the checkbox and not the SettingItem's checked field, so the next update call
     * sets the box back to item.checked.
     */
    public void setSwitchOn(boolean switchOn) {
        checkbox.setChecked(switchOn);
    }

    /**
     * The detail line is hidden when detail is null or empty. type 1 shows the checkbox, 2
     * shows the arrow, and any other value shows text.
     */
    public void update(SettingItem item, boolean isLastItem) {
        tvTitle.setText(item.title);
        if (TextUtils.isEmpty(item.detail)) {
            tvDetail.setVisibility(View.GONE);
        } else {
            tvDetail.setText(item.detail);
            tvDetail.setVisibility(View.VISIBLE);
        }

        // 1: switch, 2: arrow, otherwise text
        if (item.type == 1) {
            checkbox.setChecked(item.checked);
            checkbox.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            tvText.setVisibility(View.GONE);
        } else if (item.type == 2) {
            // INVISIBLE keeps the checkbox's layout space while it is hidden, unlike the GONE used
            // in the text branch.
            checkbox.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.GONE);
        } else {
            // tvText gets new text only in this branch; in the other branches it keeps its old
            // text but is hidden.
            tvText.setText(item.value);
            tvText.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        }
        // Set on every bind so a recycled row never keeps a dot from an earlier item.
        ivRedDot.setVisibility(canShowRedDot(item) ? View.VISIBLE : View.GONE);
    }

    private boolean canShowRedDot(SettingItem item) {
        // Both conditions are needed: badgeType 3 with the PrivacySettings flag false shows no
        // dot, and so does the flag true with any other badgeType.
        return item.badgeType == 3 && PrivacySettings.getSecurityEmailTabDot();
    }
}
