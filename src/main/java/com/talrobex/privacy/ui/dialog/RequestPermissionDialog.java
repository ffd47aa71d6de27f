/*
 * Shows a permission-request dialog with a title, a detail text and one OK button, set up either
 * through setters or through Builder. Builder stores values in AlertParams. create() builds the
 * dialog with the Dialog style and applies the two cancel flags, then AlertParams.apply copies
 * each non-null field onto the dialog. Fields left null keep whatever the layout defines.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class RequestPermissionDialog extends Dialog {
    TextView titleView;
    TextView detailView;
    TextView okButton;

    /**
     * Only this constructor runs initView; with the two-argument constructor the view fields stay
     * null until initView is called, and every setter needs them.
     */
    public RequestPermissionDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
        initView();
    }

    protected void initView() {
        setContentView(R.layout.dialog_permission_request);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        okButton = findViewById(R.id.btn_ok);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public RequestPermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDetailText(String text) {
        detailView.setText(text);
    }

    /**
     * Keeps the spans of styled text; the String overload carries plain text only.
     */
    public void setDetailText(Spanned text) {
        detailView.setText(text);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public static class AlertParams {

        public String okText;
        public String title;
        public String message;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * Both cancel flags default to true, so a Builder that never sets them gives a dialog that
         * closes on back press or an outside touch.
         */
        public boolean cancelableOnTouchOutside = true;
        public boolean cancelable = true;
        public Context context;
        public View.OnClickListener okListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Each null field is skipped, leaving the layout's text and no OK handler. The OK button
         * never dismisses by itself, so its listener must.
         */
        public void apply(RequestPermissionDialog dialog) {
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            if (okListener != null) {
                dialog.setOkClickListener(okListener);
            }

            if (title != null) {
                dialog.setTitleText(title);
            }
            if (message != null) {
                dialog.setDetailText(message);
            }
            if (okText != null) {
                dialog.setOkText(okText);
            }
        }

    }

    public static class Builder {

        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * A null listener leaves the OK button without a handler, even if text is set.
         */
        public Builder setOkButton(String text, View.OnClickListener okListener) {
            this.params.okText = text;
            this.params.okListener = okListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.cancelableOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public RequestPermissionDialog show() {
            RequestPermissionDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        public RequestPermissionDialog create() {
            RequestPermissionDialog dialog = new RequestPermissionDialog(params.context);
            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable
            // runs second to make params.cancelable the final value. For example, cancelable=false
            // with outside touch true ends non-cancelable.
            dialog.setCanceledOnTouchOutside(params.cancelableOnTouchOutside);
            dialog.setCancelable(params.cancelable);
            params.apply(dialog);
            return dialog;
        }

    }

}
