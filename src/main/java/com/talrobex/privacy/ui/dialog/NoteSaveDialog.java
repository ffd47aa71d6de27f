/*
 * Builds a dialog with no title, a transparent background and save and discard buttons whose click
 * handlers come from the caller. Back press or an outside touch cancels it. The buttons neither
 * act nor dismiss until setSaveListener or setDiscardListener is called.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class NoteSaveDialog extends Dialog {

    private TextView saveButton;
    private TextView discardButton;

    public NoteSaveDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (null != window) {
            // The feature request has to happen before the content view is set.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_note_save_layout);
        saveButton = findViewById(R.id.save);
        discardButton = findViewById(R.id.discard);
    }

    public void setSaveListener(View.OnClickListener confirmListener) {
        // If the layout has no such id the button is null, and the call becomes a no-op.
        if (null != saveButton) {
            saveButton.setOnClickListener(confirmListener);
        }
    }

    public void setDiscardListener(View.OnClickListener cancelListener) {
        if (null != discardButton) {
            discardButton.setOnClickListener(cancelListener);
        }
    }

}
