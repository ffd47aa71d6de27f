/*
 * Shows a bottom-anchored notice dialog whose only action, the confirm button, closes it.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.BaseDialog;

public class VideoNoFoundDialog extends BaseDialog {
    public static final String TAG = "VideoNoFoundDialog";
    private TextView mConfirm;

    @Override
    protected int getContentLayoutId() {
        return R.layout.video_no_found_diloag;
    }

    @Override
    protected void initView(View view) {
        mConfirm = view.findViewById(R.id.confirm);
        // Confirm only closes the dialog; it triggers nothing else.
        mConfirm.setOnClickListener(v -> dismiss());
    }

    @Override
    protected float getWidthFactor() {
        return 0.9f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window win = getDialog().getWindow();
        // Anchored to the bottom edge and centered horizontally, as the video dialog is.
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
    }
}
