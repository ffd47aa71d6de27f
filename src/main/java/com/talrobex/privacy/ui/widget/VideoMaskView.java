package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Video thumbnail under a dark mask, with the duration in the bottom end corner. The duration is
 * hidden while it is empty.
 */
public class VideoMaskView extends FrameLayout {
    private final ImageView mThumbnail;
    private final TextView mDuration;

    public VideoMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbnail = new ImageView(context);
        mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setForeground(new ColorDrawable(0x33000000));
        mDuration = new TextView(context);
        mDuration.setTextColor(Color.WHITE);
        mDuration.setTextSize(10);
        // a dark backing keeps the white duration readable where no cover lies under it
        mDuration.setBackgroundColor(0x99000000);
        addView(mDuration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void loadThumbnail(String url) {
        Glide.with(getContext()).load(url).centerCrop().into(mThumbnail);
    }

    public void setDuration(String duration) {
        mDuration.setText(duration);
        mDuration.setVisibility(TextUtils.isEmpty(duration) ? GONE : VISIBLE);
    }
}
