/*
 * Binds one CleanAppIconModel to a settings row with an icon, title, summary and either a checkbox
 * or an arrow. update fills the row and picks a background depending on whether it is the footer.
 * setSwitchOn and the public checkbox let callers change the checked state after binding.
 */
package com.talrobex.privacy.ui.adapter.notification;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.CleanAppIconModel;

public class NotificationSettingItemViewHolder extends RecyclerView.ViewHolder {

	private final ImageView icon;
	private final TextView tvTitle;
	private final TextView tvDetail;
	public final CheckBox checkbox;
	private final ImageView ivArrow;

	public NotificationSettingItemViewHolder(View itemView) {
		super(itemView);
		icon = itemView.findViewById(R.id.item_image);
		tvTitle = itemView.findViewById(R.id.tv_title);
		tvDetail = itemView.findViewById(R.id.tv_detail);
		checkbox = itemView.findViewById(R.id.checkbox);
		ivArrow = itemView.findViewById(R.id.iv_arrow);
	}


	public void setSwitchOn(boolean isChecked) {
		checkbox.setChecked(isChecked);
	}


	public void update(CleanAppIconModel item, boolean isFooter) {
		tvTitle.setText(item.title);
		tvDetail.setText(item.summary);

		icon.setImageDrawable(item.icon);

		// Type 1 shows the checkbox and hides the arrow. Any other type shows the arrow and makes
		// the checkbox INVISIBLE, keeping its space so the text stays aligned.
		if (item.type == 1) {
			checkbox.setVisibility(View.VISIBLE);
			ivArrow.setVisibility(View.GONE);
		} else {
			checkbox.setVisibility(View.INVISIBLE);
			ivArrow.setVisibility(View.VISIBLE);
		}

		// Applied even when the checkbox is hidden, so its state matches the model if it is shown
		// later.
		checkbox.setChecked(item.checked);

		// The footer row gets its own background drawable; every other row gets the cell
		// background.
		if (isFooter) {
			itemView.setBackgroundDrawable(ContextCompat.getDrawable(AppContext.getContext(), R.drawable.main_item_footer_bg));
		} else {
			itemView.setBackgroundDrawable(ContextCompat.getDrawable(AppContext.getContext(), R.drawable.main_item_cell_bg));
		}

	}
}
