/*
 * Builds a confirm and cancel dialog with no title and a transparent background, and lets callers
 * attach click listeners directly to its two buttons. Back press or an outside touch cancels it,
 * but the buttons do nothing, not even dismiss, until a listener is set.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class NoteDelDialog extends Dialog {

    private TextView confirmButton;
    private TextView cancelButton;

    public NoteDelDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (null != window) {
            // Must run before setContentView, which is why the window is configured first.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_note_del_layout);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        // If the layout lacked the button id, the call is skipped quietly instead of throwing.
        if (null != confirmButton) {
            confirmButton.setOnClickListener(confirmListener);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        if (null != cancelButton) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

}
