/*
 * A confirmation dialog with cancel and log-off buttons, and it closes only through them. Cancel
 * records a statistic and dismisses. The log-off action is supplied later through
 * setLogOffClickListener, which wraps the caller's listener so the dialog dismisses after it runs.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class LogOffDialog extends Dialog {


    private TextView cancelButton;
    private TextView logOffButton;

    public LogOffDialog(@NonNull Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, so key events go to the
            // window behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_log_off_layout);

        cancelButton=findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> {
            StatisticsReporter.getInstance().sendStatisticWithExtra("cloud","cloud_main_logoff_click","cancel",false);
            dismiss();
        });
        // Until setLogOffClickListener is called, this button has no listener and tapping it does
        // nothing.
        logOffButton=findViewById(R.id.log_off);
    }

    public void setLogOffClickListener(View.OnClickListener onClickListener){
        // Each call replaces the previous wrapper; with a null listener the button still dismisses
        // the dialog.
        logOffButton.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
    }
}
