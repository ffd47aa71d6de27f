package com.talrobex.privacy.ui.activity.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talrobex.privacy.R;

/**
 * The browser's bottom bar: back, forward, collect, bookmarks and home; WebViewBottomPresenter
 * binds it.
 */
public class WebViewBottomView extends LinearLayout {

    public WebViewBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.web_view_bottom_layout, this, true);
    }
}
