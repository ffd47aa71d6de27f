/*
 * Holds the photo and time views of one intruder selfie row, found once at construction, and fills
 * them from an AppIconInfo.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.AppIconInfo;

public class IntruderSelfieViewHolder extends RecyclerView.ViewHolder {

    ImageView photoImgV;
    TextView photoTime;

    public IntruderSelfieViewHolder(View itemView) {
        super(itemView);
        photoImgV = itemView.findViewById(R.id.iv_photo);
        photoTime = itemView.findViewById(R.id.tv_time);
    }

    /**
     * The photo comes from the item's icon drawable and the time label from its category field.
     */
    public void update(AppIconInfo appIconInfo) {
        photoImgV.setImageDrawable(appIconInfo.icon);
        photoTime.setText(appIconInfo.category);

    }
}
