/*
 * A BaseDialog built from download_analysis_dialog_layout and anchored to the bottom centre of the
 * screen. Its cancel button dismisses it and records a cancel statistic.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.BaseDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class AnalysisDialog extends BaseDialog {
    public static final String TAG = "AnalysisDialog";
    private TextView mCancel;
    @Override
    protected float getWidthFactor() {
        // Width factor handed to BaseDialog, which applies it.
        return 0.9f;
    }

    @Override
    protected void initView(View contentView) {
        mCancel = contentView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(view -> {
            dismiss();
            StatisticsReporter.getInstance().sendStatistic(
                    "private_brower",
                    "sniff_analyzing_cancel",
                    false
            );
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.download_analysis_dialog_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gravity is set here rather than in initView because it needs the dialog's window, which
        // getDialog supplies once the dialog exists.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
}
