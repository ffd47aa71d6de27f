/*
 * Shows a full-screen, bottom-aligned warning dialog with an icon and one confirm button. The
 * Builder stores settings in AlertParams, and create() applies the icon, the dismiss listener and
 * the confirm listener. The confirm listener is kept as a template Message on a WaringHandler. A
 * click posts a copy of it and then a DISMISS message, so the listener runs on the handler's
 * looper before the dialog closes.
 */
package com.talrobex.privacy.hider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

import java.lang.ref.WeakReference;

public class HiderWaringDialog extends Dialog {

    /**
     * These equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the code is passed to the
     * listener as its which argument.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;

    private ImageView iconView;

    private Button confirmButton;

    private Message positiveMessage;
    Handler handler;

    /**
     * The constructor is private, so dialogs come only from Builder.create(). The window is fixed
     * here to fill the screen with its content placed at the bottom centre.
     */
    private HiderWaringDialog(@NonNull Context context) {
        super(context, R.style.Dialog);

        setContentView(R.layout.dialog_hider_waring);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        iconView = findViewById(R.id.iv_icon);

        confirmButton = findViewById(R.id.btn_confirm);

        handler = new WaringHandler(this);
    }

    /**
     * A null drawable hides the icon view with GONE; a non-null one shows it.
     */
    public void setIcon(Drawable icon) {
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * Only the first listener is kept; later calls just re-attach the click handler to the confirm
     * button.
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        if (positiveMessage == null) {
            positiveMessage = handler.obtainMessage(BUTTON_POSITIVE, listener);
        }
        confirmButton.setOnClickListener(buttonClickListener);
    }

    /**
     * The template is copied with Message.obtain so it can be sent again on later clicks. The
     * dismiss message is queued after the copy on the same handler, so the listener runs first.
     */
    private final View.OnClickListener buttonClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    Message clickMessage = null;
                    if (v.getId() == R.id.btn_confirm
                            && positiveMessage != null) {
                        clickMessage = Message.obtain(positiveMessage);
                    }

                    if (clickMessage != null) {
                        clickMessage.sendToTarget();
                    }

                    // Post a message so we dismiss after the above handlers are executed
                    handler.obtainMessage(WaringHandler.DISMISS, HiderWaringDialog.this)
                            .sendToTarget();
                }
            };


    /**
     * The class is static with a weak dialog reference, so queued messages don't keep the dialog
     * alive. The listener may get null as its dialog if the dialog was collected.
     */
    private static final class WaringHandler extends Handler {

        private WeakReference<DialogInterface> dialogRef;

        private static final int DISMISS = 1;

        public WaringHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Button codes call the OnClickListener in obj; DISMISS dismisses the dialog carried
            // in obj. Other codes are ignored.
            switch (msg.what) {

                case BUTTON_POSITIVE:
                case BUTTON_NEGATIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(),
                            msg.what);
                    break;

                case DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    public static class AlertParams {
        public Context context;
        public Drawable icon;

        public OnDismissListener dismissListener;

        public DialogInterface.OnClickListener secondaryListener;
        public DialogInterface.OnClickListener positiveListener;

        public AlertParams(Context context) {
            this.context = context;
        }


        /**
         * Null fields are skipped. A dismiss listener set here replaces any listener set earlier
         * on the dialog.
         */
        public void apply(HiderWaringDialog dialog) {

            if (icon != null) {
                dialog.setIcon(icon);
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (positiveListener != null) {
                dialog.setPositiveButton(positiveListener);
            }
        }
    }


    public static class Builder {
        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }


        /**
         * Each call builds a new dialog from the same params. A back press cancels it; a touch
         * outside does not.
         */
        public HiderWaringDialog create() {
            HiderWaringDialog dialog = new HiderWaringDialog(params.context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            params.apply(dialog);
            return dialog;
        }

        /**
         * This is create() followed by show(), and returns the shown dialog.
         */
        public HiderWaringDialog createAndShow() {
            HiderWaringDialog dialog = create();
            dialog.show();
            return dialog;
        }


        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            params.positiveListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

    }
}
