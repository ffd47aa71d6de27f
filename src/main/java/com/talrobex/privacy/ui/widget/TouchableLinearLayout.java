package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that can take its children's touches for itself; touches on the pass-through views still
 * reach them.
 */
public class TouchableLinearLayout extends LinearLayout {
    private final List<View> mPassThroughViews = new ArrayList<>();
    private boolean mInterceptEvent;

    public TouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPassThroughView(View view) {
        mPassThroughViews.add(view);
    }

    public void setInterceptEvent(boolean intercept) {
        mInterceptEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mInterceptEvent) {
            return super.onInterceptTouchEvent(ev);
        }
        Rect rect = new Rect();
        for (View view : mPassThroughViews) {
            if (view.getVisibility() == VISIBLE && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return false;
            }
        }
        return true;
    }
}
