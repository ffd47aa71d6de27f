/*
 * Builds and shows a full-screen prompt dialog with an icon, a title, a message, a confirm button,
 * a cancel button and a close icon. The Builder collects settings in AlertParams, and create()
 * makes the dialog and has AlertParams.apply push each set value into it. Each button listener is
 * stored as a template Message on a PromptHandler. A click copies that template and posts it, then
 * posts a DISMISS message, so the listener runs on the handler's looper before the dialog closes.
 * The handler holds the dialog only weakly and takes the dialog to dismiss from the message
 * itself.
 */
package com.talrobex.privacy.hider.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.talrobex.privacy.R;

import java.lang.ref.WeakReference;

public class HiderPromptDialog extends Dialog {

    /**
     * These equal DialogInterface's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, and the
     * matching one is passed as the which argument of the listener, so callers can compare against
     * either set.
     */
    public static final int BUTTON_POSITIVE = -1;
    public static final int BUTTON_NEGATIVE = -2;
    public static final int BUTTON_NEUTRAL = -3;

    private ImageView iconView;
    private TextView titleView;

    private Button cancelButton;
    private Button confirmButton;

    private ImageView closeView;
    private TextView messageView;

    /**
     * There is one template per button, holding the listener as obj and the handler as target.
     * Each stays null until its set...Button call, and until then that view has no click listener
     * from this class.
     */
    private Message positiveMessage;
    private Message negativeMessage;
    private Message neutralMessage;
    private int pendingAction;

    /**
     * It is created in the constructor with no looper argument, so it runs on the looper of the
     * thread that builds the dialog, and click and dismiss messages are handled there in the order
     * they were posted.
     */
    Handler handler;

    /**
     * The constructor is private, so dialogs come only from Builder.create(). The views are looked
     * up after setContentView, because they exist only once the layout is set.
     */
    private HiderPromptDialog(@NonNull Context context) {
        super(context, R.style.Dialog);

        setContentView(R.layout.dialog_hider_prompt);

        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);

        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        messageView = findViewById(R.id.tv_msg);
        closeView = findViewById(R.id.iv_close);

        handler = new PromptHandler(this);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * The window fills the screen and the gravity places the content. From the Builder this is
     * always called, with 0 when setGravity was never used.
     */
    public void setDialogGravity(int gravity) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(gravity);
    }

    /**
     * Only the first listener is kept: once neutralMessage exists, later calls only re-attach the
     * shared click listener to the close icon.
     */
    public void setNeutralButton(DialogInterface.OnClickListener listener) {
        if (neutralMessage == null) {
            neutralMessage = handler.obtainMessage(BUTTON_NEUTRAL, listener);
        }
        closeView.setOnClickListener(buttonClickListener);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    /**
     * As with the neutral button, a second call keeps the first listener and only re-attaches the
     * click handler to the confirm button.
     */
    public void setPositiveButton(DialogInterface.OnClickListener listener) {
        if (positiveMessage == null) {
            positiveMessage = handler.obtainMessage(BUTTON_POSITIVE, listener);
        }
        confirmButton.setOnClickListener(buttonClickListener);
    }

    public void setPositiveButtonText(String text) {
        confirmButton.setText(text);
    }

    /**
     * A null or empty URL leaves the current icon as it is. Otherwise Glide loads the image
     * asynchronously into the icon view and shows ic_app_default if the load fails.
     */
    public void setIconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext()).load(url).error(R.drawable.ic_app_default).into(iconView);
    }

    /**
     * A null drawable hides the icon view with GONE, so the layout closes the gap; a non-null one
     * makes it visible and shows it.
     */
    public void setIcon(Drawable icon) {
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * Only the first listener is kept; later calls re-attach the click handler to the cancel
     * button.
     */
    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        if (negativeMessage == null) {
            negativeMessage = handler.obtainMessage(BUTTON_NEGATIVE, listener);
        }
        cancelButton.setOnClickListener(buttonClickListener);
    }

    public void setNegativeButtonText(String text) {
        cancelButton.setText(text);
    }

    /**
     * One listener serves all three views and picks the template by view id.
     * Message.obtain(template) copies what, obj and target, so the stored template is never sent
     * itself and can be reused on every click.
     */
    private final View.OnClickListener buttonClickListener =
        new View.OnClickListener() {
            public void onClick(View v) {
                Message clickMessage = null;
                if (v.getId() == R.id.btn_confirm
                    && positiveMessage != null) {
                    clickMessage = Message.obtain(positiveMessage);
                } else if ((v.getId() == R.id.btn_cancel)
                    && negativeMessage != null) {
                    clickMessage = Message.obtain(negativeMessage);
                } else if ((v.getId() == R.id.iv_close)
                    && neutralMessage != null) {
                    clickMessage = Message.obtain(neutralMessage);
                }
                if (clickMessage != null) {
                    clickMessage.sendToTarget();
                }

                // Post a message so we dismiss after the above handlers are executed
                handler.obtainMessage(PromptHandler.DISMISS, HiderPromptDialog.this)
                    .sendToTarget();
            }
        };


    /**
     * The class is static, so it holds no implicit reference to the dialog. The WeakReference can
     * return null once the dialog is collected, and that null is then what the listener gets as
     * its dialog argument.
     */
    private static final class PromptHandler extends Handler {

        private WeakReference<DialogInterface> dialogRef;

        private static final int DISMISS = 1;

        public PromptHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Button codes call the OnClickListener carried in obj with the dialog and the code.
            // DISMISS dismisses the DialogInterface carried in obj. Any other what value is
            // ignored.
            switch (msg.what) {

                case BUTTON_POSITIVE:
                case BUTTON_NEGATIVE:
                case BUTTON_NEUTRAL:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(),
                            msg.what);
                    break;

                case DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * A plain holder of builder settings; a null or 0 field means it was not set.
     */
    public static class AlertParams {
        public Context context;
        public int gravity;
        public String title;
        public Drawable icon;

        public String positiveText;
        public String negativeText;

        public String message;

        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener neutralListener;

        public AlertParams(Context context) {
            this.context = context;
        }


        /**
         * Texts are applied first, then window size and gravity, then listeners. Null fields are
         * skipped, so the layout's own texts and icon stay in place.
         */
        public void apply(HiderPromptDialog dialog) {

            if (title != null) {
                dialog.setTitleText(title);
            }

            if (icon != null) {
                dialog.setIcon(icon);
            }

            if (positiveText != null) {
                dialog.setPositiveButtonText(positiveText);
            }

            if (negativeText != null) {
                dialog.setNegativeButtonText(negativeText);
            }

            if (message != null) {
                dialog.setMessage(message);
            }

            dialog.setDialogGravity(gravity);

            if (negativeListener != null) {
                dialog.setNegativeButton(negativeListener);
            }
            if (positiveListener != null) {
                dialog.setPositiveButton(positiveListener);
            }
            if (neutralListener != null) {
                dialog.setNeutralButton(neutralListener);
            }
        }
    }


    /**
     * Each setter only stores into params and returns this for chaining; nothing reaches a dialog
     * until create().
     */
    public static class Builder {
        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }


        /**
         * Each call makes a new dialog from the same params. A back press cancels it; a touch
         * outside does not.
         */
        public HiderPromptDialog create() {
            HiderPromptDialog dialog = new HiderPromptDialog(params.context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            params.apply(dialog);
            return dialog;
        }

        /**
         * This is create() followed by show(), and returns the shown dialog so the caller can
         * dismiss it later.
         */
        public HiderPromptDialog createAndShow() {
            HiderPromptDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            params.negativeText = text;
            return this;
        }

        public Builder setMessage(String msg) {
            params.message = msg;
            return this;
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            params.positiveText = text;
            return this;
        }

        public Builder setNeutralButton(DialogInterface.OnClickListener listener) {
            params.neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            params.positiveListener = listener;
            return this;
        }

        public Builder setGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            params.negativeListener = listener;
            return this;
        }

    }
}
