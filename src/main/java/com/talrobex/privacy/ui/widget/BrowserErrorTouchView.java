/*
 * Layout that records whether a move occurred since the last touch down, without consuming any
 * touch event.
 */
package com.talrobex.privacy.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class BrowserErrorTouchView extends LinearLayout {

    /**
     * Reset on ACTION_DOWN and set on ACTION_MOVE; only events that reach this view's onTouchEvent
     * update it.
     */
    private boolean hasMoved = false;

    public BrowserErrorTouchView(Context context) {
        this(context, null);
    }

    public BrowserErrorTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for every action, including DOWN, leaves each event to the parent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hasMoved = true;
                break;
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;

        }
        // return false，不消费触摸事件
        return false;
    }
}
