/*
 * A tip dialog that closes only through its confirm button: back presses and outside touches are
 * disabled, and the untitled window has a transparent background, so the layout supplies the whole
 * visible frame.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class AutoSyncTipDialog extends Dialog {

    private TextView confirmButton;

    public AutoSyncTipDialog(@NonNull Context context) {
        super(context,R.style.Dialog);
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView; calling it after content is added
            // makes the framework throw.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_auto_sync_tip_layout);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(v -> dismiss());
    }
}
