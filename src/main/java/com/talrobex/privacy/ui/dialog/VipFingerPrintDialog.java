/*
 * Shows a prompt dialog with an optional icon, a title, a description, a confirm button and a
 * close icon, reusing a prompt layout with its cancel button hidden. Builder stores values in
 * AlertParams; create() builds the dialog, allows back-press cancelling but not outside touches,
 * and apply copies each non-null value across. A confirm click sends a copy of a stored Message to
 * MessageHandler, which calls the caller's DialogInterface.OnClickListener with the dialog and
 * BUTTON_POSITIVE. No dismiss follows, so that listener, like the close listener, has to close the
 * dialog itself.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

import java.lang.ref.WeakReference;

public class VipFingerPrintDialog extends Dialog {

    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;


    private Button confirmButton;
    private ImageView closeButton;

    /**
     * Template built once by setConfirmListener; each click sends a copy because a sent Message
     * cannot be reused.
     */
    private Message confirmMessage;

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message m = null;
            if (v.getId() == R.id.btn_confirm && confirmMessage != null) {
                // A fresh copy each time lets the button fire more than once. sendToTarget
                // delivers it on the handler's Looper after this click returns.
                m = Message.obtain(confirmMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }
        }
    };

    /**
     * Handles BUTTON_POSITIVE or BUTTON_NEGATIVE (-1, -2) by calling the listener in msg.obj with
     * the weakly held dialog, which may be null once collected. Handles MSG_DISMISS (1) by
     * dismissing the dialog passed in msg.obj.
     */
    private static final class MessageHandler extends Handler {

        private static final int MSG_DISMISS = 1;

        private WeakReference<DialogInterface> dialogRef;

        public MessageHandler(DialogInterface di) {
            dialogRef = new WeakReference<DialogInterface>(di);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case BUTTON_NEGATIVE:
                case BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * A field initializer, so it is set before the constructor body runs. The no-argument Handler
     * constructor binds to the creating thread's Looper, so the dialog must be built on a thread
     * that has one, normally the main thread.
     */
    Handler handler = new MessageHandler(this);

    public void reset() {
    }

    /**
     * Also makes the description view visible; setSubDescription uses the same view.
     */
    public void setDescription(String text) {

        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(text);

    }

    /**
     * Writes to the same view as setDescription, so the later call wins. apply runs this one
     * second, so a sub-description replaces a description.
     */
    public void setSubDescription(String desc) {
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(desc);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    private VipFingerPrintDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // The prompt layout holds all five views; its cancel button has no part here.
        setContentView(R.layout.dialog_hider_prompt);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_msg);
        confirmButton = findViewById(R.id.btn_confirm);
        closeButton = findViewById(R.id.iv_close);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setIconDrawable(Drawable value) {
        // Null hides the icon view and keeps its old drawable; a non-null drawable shows the view
        // and sets the image.
        iconView.setVisibility(value != null ? View.VISIBLE : View.GONE);
        if (value != null) {
            iconView.setImageDrawable(value);
        }
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        // Keeps only the first listener; a second call rebinds the click handler, but clicks still
        // fire the first listener.
        if (null == confirmMessage) {
            confirmMessage = handler.obtainMessage(BUTTON_POSITIVE, listener);
        }
        confirmButton.setOnClickListener(confirmClickListener);
    }

    public static class AlertParams {

        public String description;
        public String subDescription;
        public String title;

        public Drawable icon;

        public Context context;

        public View.OnClickListener closeListener;
        public DialogInterface.OnClickListener confirmListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Null fields are skipped and keep the layout's defaults. The order matters because
         * description and subDescription share one view.
         */
        public void apply(VipFingerPrintDialog dialog) {
            if (title != null) {
                dialog.setTitleText(title);
            }
            if (description != null) {
                dialog.setDescription(description);
            }
            if (subDescription != null) {
                dialog.setSubDescription(subDescription);
            }
            if (icon != null) {
                dialog.setIconDrawable(icon);
            }
            if (confirmListener != null) {
                dialog.setConfirmListener(confirmListener);
            }
            if (closeListener != null) {
                dialog.setCloseClickListener(closeListener);
            }
        }

    }

    public static class Builder {

        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public VipFingerPrintDialog show() {
            VipFingerPrintDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            params.confirmListener = listener;
            return this;
        }

        public Builder setCloseClickListener(View.OnClickListener listener) {
            params.closeListener = listener;
            return this;
        }

        public VipFingerPrintDialog create() {
            VipFingerPrintDialog dialog = new VipFingerPrintDialog(params.context);
            // Back press cancels the dialog; touches outside it are ignored.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            params.apply(dialog);
            return dialog;
        }

    }
}
