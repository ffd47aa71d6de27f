package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

/**
 * A screen's top bar: a back button and the title.
 */
public class TitleBar extends LinearLayout {
    private final ImageView mBackView;
    private final TextView mTitleView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackView = new ImageView(context);
        mBackView.setImageResource(R.drawable.ic_title_back);
        addView(mBackView);
        mTitleView = new TextView(context);
        addView(mTitleView);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        mBackView.setOnClickListener(listener);
    }
}
