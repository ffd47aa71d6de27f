/*
 * Builds a popup three quarters of the screen wide and as tall as its content, from a layout whose
 * cancel and confirm views get their click listeners from callers. The popup takes touches but is
 * not told of touches outside its window.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.DeviceIdUtils;

public class GuidePopWindow extends PopupWindow {
    private TextView cancelView;
    private TextView confirmView;

    public GuidePopWindow(Context context) {
        setTouchable(true);
        setOutsideTouchable(false);


        // With a 1080-pixel screen width this gives 0.75 × 1080 = 810 pixels; the cast drops any
        // fraction.
        setWidth((int) (0.75 * DeviceIdUtils.getScreenWidth(context)));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.guide_pop_window_layout, null);
        setContentView(view);

        cancelView = view.findViewById(R.id.cancel);
        confirmView = view.findViewById(R.id.confirm);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

}
