/*
 * Shows a full-window dialog anchored at the bottom, holding a lock switch and a confirm button.
 * The switch starts from stored settings and reports each change to the statistics reporter;
 * isLockEnabled reads its current state. A confirm click sends a copy of the stored confirm
 * Message to MessageHandler, which calls the caller's DialogInterface.OnClickListener with the
 * dialog and BUTTON_POSITIVE. A dismiss is then queued behind it on the same handler. Builder
 * collects the listener in AlertParams, and create() builds the dialog, sets its cancel flags and
 * applies the params.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.widget.ItemSettingSwitcher;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;

import java.lang.ref.WeakReference;

public class NotificationLockDialog extends Dialog {

    public static final int CONFIRM_BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int CONFIRM_BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    private ItemSettingSwitcher switcher;
    private Button confirmButton;

    /**
     * Template holding the handler, BUTTON_POSITIVE and the listener; it is never sent itself,
     * only copied on each click.
     */
    private Message confirmMessage;

    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Message message = null;
            if (v.getId() == R.id.btn_confirm && confirmMessage != null) {
                // Message.obtain(Message) makes a fresh copy because a sent Message is recycled
                // and cannot be sent twice, so the button can be pressed more than once.
                message = Message.obtain(confirmMessage);
            }
            if (message != null) {
                message.sendToTarget();
            }
            // Post a message so we dismiss after the above handlers are executed
            handler.obtainMessage(MessageHandler.MSG_DISMISS, NotificationLockDialog.this).sendToTarget();
        }
    };

    public boolean isLockEnabled() {
        return switcher.isChecked();
    }

    /**
     * Messages carry either a DialogInterface.OnClickListener, with what set to BUTTON_POSITIVE
     * (-1) or BUTTON_NEGATIVE (-2), or the dialog to dismiss, with what set to MSG_DISMISS (1), so
     * the codes never clash. The dialog is held only through a WeakReference.
     */
    private static final class MessageHandler extends Handler {

        private static final int MSG_DISMISS = 1;

        private WeakReference<DialogInterface> dialogRef;

        public MessageHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {

                // dialogRef.get() returns null once the dialog has been collected, and the
                // listener then receives null.
                case CONFIRM_BUTTON_NEGATIVE:
                case CONFIRM_BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;

                // Here msg.obj is the dialog itself, not the weak reference.
                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Assigned at the end of the constructor; setConfirmListener and each confirm click need it to
     * be non-null.
     */
    Handler handler;

    private NotificationLockDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_notification_message_lock);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        confirmButton = findViewById(R.id.btn_confirm);
        switcher = findViewById(R.id.switcher);
        switcher.setSwitchAuto(false);
        // Starts checked when the first-show flag reads false; otherwise it mirrors the stored
        // private-message setting.
        if (!PrivacySettings.getFirstShowLockPrivateMsgDialog()) {
            switcher.setChecked(true);
        } else {
            switcher.setChecked(NotificationServiceConfigManager.isPrivateMsgEnable());
        }
        switcher.setOnSwitchListener(new ItemSettingSwitcher.OnSwitchListener() {
            @Override
            public void onSwitch(ItemSettingSwitcher switcher, boolean isChecked) {
                if (isChecked) {
                    // 私密消息锁定打开
                    StatisticsReporter.getInstance().sendStatistic(
                            "private_msg",
                            "private_msg_lock_open",
                            false);
                } else {
                    // 私密通知锁定关闭
                    StatisticsReporter.getInstance().sendStatistic(
                            "private_msg",
                            "private_msg_lock_close",
                            false);
                }

                // Writes the reported state back onto the switcher, so isLockEnabled returns what
                // the user last chose.
                NotificationLockDialog.this.switcher.setChecked(isChecked);
            }
        });
        handler = new MessageHandler(this);
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        // Only the first listener is kept; later calls leave confirmMessage unchanged and just
        // rebind the click handler.
        if (null == confirmMessage) {
            confirmMessage = handler.obtainMessage(CONFIRM_BUTTON_POSITIVE, listener);
        }
        confirmButton.setOnClickListener(confirmClickListener);
    }

    public static class AlertParams {

        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener confirmListener;
        public Context context;

        public AlertParams(Context context) {
            this.context = context;
        }

        /**
         * Only a non-null confirm listener is applied; otherwise the confirm button keeps no click
         * handler and pressing it does nothing.
         */
        public void apply(NotificationLockDialog dialog) {

            if (confirmListener != null) {
                dialog.setConfirmListener(confirmListener);
            }
        }

    }

    public static class Builder {

        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            params.confirmListener = listener;
            return this;
        }

        public NotificationLockDialog show() {
            NotificationLockDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public NotificationLockDialog create() {
            NotificationLockDialog dialog = new NotificationLockDialog(params.context);
            // Back press cancels the dialog, but a touch outside the window does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            params.apply(dialog);
            return dialog;
        }

    }
}
