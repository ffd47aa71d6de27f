package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Folder or media icon with a small title laid over its bottom edge (a video's duration, for
 * instance).
 */
public class MediaFolderView extends FrameLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public MediaFolderView(Context context) {
        this(context, null);
    }

    public MediaFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mIconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(10);
        // a dark backing keeps the white title readable where no icon lies under it
        mTitleView.setBackgroundColor(0x99000000);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        mTitleView.setVisibility(visible ? VISIBLE : GONE);
    }
}
