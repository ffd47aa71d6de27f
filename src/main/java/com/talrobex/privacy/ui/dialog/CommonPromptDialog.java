/*
 * Prompt dialog with an icon, title, message or custom content, a background image and confirm and
 * cancel buttons, each optional, built only through Builder since the constructor is private.
 * Builder stores settings in AlertParams, and create applies them to a new dialog. Button clicks
 * go through a Handler: setConfirmButton and setCancelButton keep a template Message holding the
 * listener, and the shared click listener sends a copy of it and then a dismiss message, so the
 * listener runs before the dialog is dismissed. The back key is handled apart from this by
 * onBackPressed and the backEnabled flag.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.talrobex.privacy.R;

import java.lang.ref.WeakReference;

public class CommonPromptDialog extends Dialog {

    /**
     * The identifier for the positive button.
     */
    public static final int BUTTON_POSITIVE = Dialog.BUTTON_POSITIVE;
    /**
     * The identifier for the negative button.
     */
    public static final int BUTTON_NEGATIVE = Dialog.BUTTON_NEGATIVE;

    private LinearLayout titleLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView messageView;
    private ImageView bigImageView;
    private LinearLayout container;
    private RelativeLayout rootLayout;
    /**
     * Template messages, created once per button; each click copies them and they are never sent
     * themselves, so they stay usable for repeated clicks.
     */
    private Message confirmMessage;
    private Message cancelMessage;
    private boolean backEnabled = true;


    /**
     * Hides the icon when given null; otherwise shows it and sets it as the background, using the
     * older setter below API 16.
     */
    public void setIcon(Drawable icon) {
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        if (icon != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iconView.setBackground(icon);
            } else {
                iconView.setBackgroundDrawable(icon);
            }
        }
    }


    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageColor(@ColorInt int color) {
        messageView.setTextColor(color);
    }

    /**
     * Sizes are in scaled pixels, as TextView.setTextSize takes them.
     */
    public void setMessageTextSize(int size) {
        messageView.setTextSize(size);
    }


    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }


    /**
     * Gravity is set on the title row layout rather than on the title text itself.
     */
    public void setTitleGravity(int gravity) {
        titleLayout.setGravity(gravity);
    }


    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    /**
     * Looks up every view once and creates the handler, which binds to the calling thread's
     * Looper, so the dialog has to be built on a thread that has one, such as the main thread.
     */
    private CommonPromptDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_common_prompt);
        titleLayout = findViewById(R.id.layout_title);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        messageView = findViewById(R.id.tv_msg);
        bigImageView = findViewById(R.id.iv_big_img);
        container = findViewById(R.id.container);
        rootLayout = findViewById(R.id.root_layout);
        handler = new DialogHandler(this);
    }


    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }


    public void setConfirmTextColor(@ColorInt int color) {
        confirmButton.setTextColor(color);
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * When back is disabled the press is ignored; when enabled the default handling cancels the
     * dialog, which Builder always makes cancelable.
     */
    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }




    /**
     * The listener is captured only on the first call; a later call keeps the first listener and
     * only registers the click handler again.
     */
    public void setConfirmButton(DialogInterface.OnClickListener confirmButtonListener) {
        if (confirmMessage == null) {
            confirmMessage = handler.obtainMessage(BUTTON_POSITIVE, confirmButtonListener);
        }
        confirmButton.setOnClickListener(buttonListener);
    }

    public void setIconLayoutParams(LinearLayout.LayoutParams params) {
        iconView.setLayoutParams(params);
    }

    private void setMessage(SpannableString spannableMessage) {
        messageView.setText(spannableMessage);
    }


    public void setMessage(String message) {
        messageView.setText(message);
    }


    public void setCancelText(String text) {
        cancelButton.setText(text);
    }



    /**
     * Makes the big image view visible; Builder does not call this, since its bigImage goes to the
     * root background.
     */
    public void setBigImage(Drawable drawable) {
        bigImageView.setVisibility(View.VISIBLE);
        bigImageView.setImageDrawable(drawable);
    }



    public void setConfirmTextSize(int size) {
        confirmButton.setTextSize(size);
    }



    /**
     * Same rule as setConfirmButton: only the first listener given is kept.
     */
    public void setCancelButton(DialogInterface.OnClickListener cancelButtonListener) {
        if (cancelMessage == null) {
            cancelMessage = handler.obtainMessage(BUTTON_NEGATIVE, cancelButtonListener);
        }
        cancelButton.setOnClickListener(buttonListener);
    }



    public void setCancelTextSize(int size) {
        cancelButton.setTextSize(size);
    }

    /**
     * ViewCompat picks the background setter suited to the running API level.
     */
    public void setRootBackground(Drawable background) {
        ViewCompat.setBackground(rootLayout, background);
    }


    /**
     * Any earlier children of the container are removed first, so afterwards it holds only the
     * given view.
     */
    public void setCustomView(View customView) {
        if (this.container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(customView);
    }

    public void setCancelTextColor(@ColorInt int color) {
        cancelButton.setTextColor(color);
    }

    /**
     * Shared by both buttons; the view id picks which template to copy. The dismiss message is
     * queued after the listener message, and the handler runs its queue in order, so the listener
     * sees the dialog before it is dismissed.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = null;
            if (v.getId() == R.id.btn_confirm && confirmMessage != null) {
                // Message.obtain(Message) copies what, obj and target, so the template stays
                // intact after the copy is recycled.
                message = Message.obtain(confirmMessage);
            } else if (v.getId() == R.id.btn_cancel && cancelMessage != null) {
                message = Message.obtain(cancelMessage);
            }
            // A button without a listener sends no listener message, but the dialog is still
            // dismissed.
            if (message != null) {
                message.sendToTarget();
            }
            //noinspection ConstantConditions
            handler.obtainMessage(DialogHandler.MSG_DISMISS, CommonPromptDialog.this).sendToTarget();
        }
    };

    /**
     * Static and holding the dialog weakly, so the handler itself does not keep the dialog alive;
     * the dismiss message still carries the dialog in obj.
     */
    private static final class DialogHandler extends Handler {
        /**
         * Distinct from the button ids, which are the DialogInterface constants -1 and -2.
         */
        private static final int MSG_DISMISS = 1;
        private WeakReference<DialogInterface> dialogRef;

        public DialogHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //call click events
                case BUTTON_POSITIVE:
                // The dialog handed to the listener comes from the weak reference and can be null
                // if it has been collected.
                case BUTTON_NEGATIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                // Dismisses the dialog carried in obj rather than the weakly held one.
                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Created in the constructor; setConfirmButton and setCancelButton rely on it being non-null.
     */
    Handler handler;

    /**
     * The fluent setters only fill AlertParams; nothing reaches a dialog until create.
     */
    public static class Builder {
        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setIconLayoutParams(LinearLayout.LayoutParams params) {
            this.params.iconLayoutParams = params;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public Builder setMessage(String message) {
            params.message = message;
            return this;
        }

        public Builder setTitleText(String title) {
            params.title = title;
            return this;
        }

        public Builder setMessageColor(@ColorInt int color) {
            params.messageColor = color;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            params.messageTextSize = size;
            return this;
        }

        public Builder setTitleColor(@ColorInt int color) {
            params.titleColor = color;
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            params.gravity = gravity;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            params.titleTextSize = size;
            return this;
        }

        public Builder setBigImage(Drawable drawable) {
            params.bigImage = drawable;
            return this;
        }


        public Builder setMessage(SpannableString message) {
            params.spannableMessage = message;
            return this;
        }

        /**
         * Sets text and listener together, while setConfirmText and setConfirmButtonListener set
         * each alone; the last write wins.
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            params.confirmText = text;
            params.confirmButtonListener = listener;
            return this;
        }

        public Builder setConfirmTextSize(int size) {
            params.confirmTextSize = size;
            return this;
        }

        public Builder setConfirmTextColor(@ColorInt int color) {
            params.confirmTextColor = color;
            return this;
        }

        public Builder setConfirmButtonListener(DialogInterface.OnClickListener listener) {
            params.confirmButtonListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            params.cancelText = text;
            params.cancelButtonListener = listener;
            return this;
        }

        public Builder setCancelButtonListener(DialogInterface.OnClickListener listener) {
            params.cancelButtonListener = listener;
            return this;
        }

        public Builder setCancelText(String text) {
            params.cancelText = text;
            return this;
        }

        public Builder setBackEnabled(boolean backEnabled) {
            params.backEnabled = backEnabled;
            return this;
        }


        public Builder setCancelTextSize(int size) {
            params.cancelTextSize = size;
            return this;
        }

        public Builder setCancelTextColor(@ColorInt int color) {
            params.cancelTextColor = color;
            return this;
        }

        public Builder setConfirmText(String text) {
            params.confirmText = text;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            params.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public Builder setCustomView(View customView) {
            params.customView = customView;
            return this;
        }


        /**
         * Cancelable is always true here; back presses are governed by backEnabled and outside
         * taps by cancelOnTouchOutside, which defaults to true.
         */
        public CommonPromptDialog create() {
            CommonPromptDialog dialog = new CommonPromptDialog(params.context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(params.cancelOnTouchOutside);
            params.apply(dialog);
            return dialog;
        }

        public CommonPromptDialog show() {
            CommonPromptDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

    /**
     * apply skips fields left null or 0, except backEnabled and the cancel and dismiss listeners,
     * which are always passed on.
     */
    public static class AlertParams {
        public Context context;
        public Drawable icon;
        public String title;
        public int gravity;
        public boolean cancelOnTouchOutside = true;
        public String confirmText;
        @ColorInt
        public int confirmTextColor;
        public int confirmTextSize;
        public DialogInterface.OnClickListener confirmButtonListener;
        public String cancelText;
        public int cancelTextSize;
        @ColorInt
        public int cancelTextColor;
        public DialogInterface.OnClickListener cancelButtonListener;
        public String message;
        public int messageTextSize;
        @ColorInt
        public int messageColor;
        public SpannableString spannableMessage;
        @ColorInt
        public int titleColor;
        public int titleTextSize;
        public Drawable bigImage;
        public boolean backEnabled = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public LinearLayout.LayoutParams iconLayoutParams;

        public View customView;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(CommonPromptDialog dialog) {
            if (title != null) {
                dialog.setTitleText(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            // Gravity 0 means unset, so the layout's own gravity stays.
            if (gravity != 0) {
                dialog.setTitleGravity(gravity);
            }
            // A custom view takes the place of the plain message, so the message text is only set
            // when there is none.
            if (message != null && customView == null) {
                dialog.setMessage(message);
            }
            if (cancelText != null) {
                dialog.setCancelText(cancelText);
            }
            if (cancelButtonListener != null) {
                dialog.setCancelButton(cancelButtonListener);
            }
            if (confirmText != null) {
                dialog.setConfirmText(confirmText);
            }
            if (confirmButtonListener != null) {
                dialog.setConfirmButton(confirmButtonListener);
            }
            // The big image goes to the root layout background, not to the big image view.
            if (bigImage != null) {
                dialog.setRootBackground(bigImage);
            }
            if (iconLayoutParams != null) {
                dialog.setIconLayoutParams(iconLayoutParams);
            }
            // Applied after the plain message, so a styled message wins when both are given.
            if (spannableMessage != null) {
                dialog.setMessage(spannableMessage);
            }
            if (customView != null) {
                dialog.setCustomView(customView);
            }
            dialog.setBackEnabled(backEnabled);
            // Set even when null, which leaves the dialog without a cancel or dismiss listener.
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            if (isSet(cancelTextColor)) {
                dialog.setCancelTextColor(cancelTextColor);
            }
            if (isSet(confirmTextColor)) {
                dialog.setConfirmTextColor(confirmTextColor);
            }
            if (isSet(titleColor)) {
                dialog.setTitleColor(titleColor);
            }
            //如果是自定义view，就自己处理文案颜色和大小
            if (isSet(messageColor) && customView == null) {
                dialog.setMessageColor(messageColor);
            }
            if (isSet(titleTextSize)) {
                dialog.setTitleTextSize(titleTextSize);
            }
            //如果是自定义view，就自己处理文案颜色和大小
            if (isSet(messageTextSize) && customView == null) {
                dialog.setMessageTextSize(messageTextSize);
            }
            if (isSet(confirmTextSize)) {
                dialog.setConfirmTextSize(confirmTextSize);
            }
            if (isSet(cancelTextSize)) {
                dialog.setCancelTextSize(cancelTextSize);
            }
        }

        /**
         * Zero means unset, so a colour or text size of 0 cannot be applied through the builder.
         */
        private boolean isSet(int value) {
            return (value == 0) ? false : true;
        }


    }
}
