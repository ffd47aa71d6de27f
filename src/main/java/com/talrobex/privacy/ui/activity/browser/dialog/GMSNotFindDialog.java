/*
 * A notice dialog with a single confirm button that dismisses it. Back presses and outside touches
 * are disabled, and the untitled, transparent window leaves all visible chrome to
 * dialog_gms_not_find_layout.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class GMSNotFindDialog extends Dialog {
    private TextView confirmButton;

    public GMSNotFindDialog(@NonNull Context context) {
        super(context,R.style.Dialog);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_gms_not_find_layout);

        confirmButton=findViewById(R.id.confirm);

        confirmButton.setOnClickListener(v -> dismiss());
    }
}
