package com.talrobex.privacy.ui.adapter.lock.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.SettingItem;

/**
 *
 *   应用设置的ViewHolder
 */
public class AppLockSettingItemViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView tvTitle;
    private TextView tvDetail;
    public CheckBox checkbox;
    private ImageView ivArrow;
    private TextView tvText;
    private View line;

    public AppLockSettingItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        tvTitle = itemView.findViewById(R.id.title);
        tvDetail = itemView.findViewById(R.id.tv_detail);
        // Left public so a click listener given the holder can flip the switch through setSwitchOn
        // without rebinding the row.
        checkbox = itemView.findViewById(R.id.checkbox);
        ivArrow = itemView.findViewById(R.id.iv_arrow);
        tvText = itemView.findViewById(R.id.tv_text);
        line = itemView.findViewById(R.id.line);
    }

    public void setSwitchOn(boolean isChecked) {
        checkbox.setChecked(isChecked);
    }

    public void update(SettingItem model, boolean isLastItem) {
        // The divider is hidden only on the last row, so no line shows under the final item.
        line.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        tvTitle.setText(model.title);
        // A null or empty detail removes the line entirely instead of leaving a blank gap.
        if (TextUtils.isEmpty(model.detail)) {
            tvDetail.setVisibility(View.GONE);
        } else {
            tvDetail.setText(model.detail);
            tvDetail.setVisibility(View.VISIBLE);
        }
        // type 1: switch, type 2: arrow, otherwise: text
        if (model.type == 1) {
            checkbox.setChecked(model.checked);
            checkbox.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            tvText.setVisibility(View.GONE);
        } else if (model.type == 2) {
            // INVISIBLE rather than GONE keeps the checkbox's space, unlike the other two
            // branches.
            checkbox.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.GONE);
        } else {
            tvText.setText(model.value);
            tvText.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
            checkbox.setVisibility(View.GONE);
        }
    }
}
