/*
 * Dialog showing the progress layout at its content size, which by default ignores the back key.
 * Every constructor chains to the three-argument one, which calls setup; back cancels the dialog
 * only when a constructor gets blockBack false or setBackEnabled(true) is called, while touches
 * outside never cancel it.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class CommonProgressDialog extends Dialog implements DialogInterface.OnKeyListener {

    // When false, the back key is consumed and the dialog stays open
    private boolean backEnabled = false;

    public CommonProgressDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public CommonProgressDialog(@NonNull Context context, boolean blockBack) {
        this(context, R.style.Dialog, blockBack);
    }

    private void setup(Context context, boolean blockBack) {
        backEnabled = !blockBack;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_progress);
        Window window = getWindow();
        // Without a window the method returns before registering the key listener, so the back key
        // is then not blocked.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setOnKeyListener(this);
    }

    public CommonProgressDialog(@NonNull Context context, int themeResId) {
        this(context, themeResId, true);
    }

    public CommonProgressDialog(@NonNull Context context, int themeResId, boolean blockBack) {
        super(context, themeResId);
        setup(context, blockBack);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes both the down and up events of the back key, so the dialog is
        // not cancelled; other keys pass through.
        if (!backEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
