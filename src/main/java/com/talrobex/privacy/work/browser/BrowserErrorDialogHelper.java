/*
 * Watches page-load progress and shows a prompt dialog when it stalls. Each setProgress call with
 * a new value below 100 restarts a 20-second delayed task; if no newer value arrives in time, the
 * task shows the dialog and calls the optional timeout callback. A value of 100 cancels nothing
 * new, closes the dialog and leaves no task posted. release removes the pending task, drops the
 * callback and closes and discards the dialog.
 */
package com.talrobex.privacy.work.browser;

import android.content.Context;

import androidx.annotation.Nullable;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.ui.dialog.CommonPromptDialog;
import com.talrobex.privacy.util.stats.StatisticsReporter;

/**
 * 隐私浏览器加载进度长时间未变动时弹出异常提示
 */
public class BrowserErrorDialogHelper {
    private static final long TIMEOUT_MS = 20 * 1000;
    public interface TimeoutCallback {
        void onTimeout();
    }

    private CommonPromptDialog dialog;
    private @Nullable
    TimeoutCallback callback;
    private Context context;
    private int progress = 0;

    public BrowserErrorDialogHelper(Context context, @Nullable TimeoutCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Runnable timeoutTask;

    /**
     * A repeated value returns before the timer is touched, so a load stuck on one number still
     * times out 20 seconds after that number first arrived. For example, 10, 10, 10 posts once,
     * while 10 then 20 removes the first post and schedules a fresh one.
     */
    public void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        if (this.timeoutTask != null) {
            ThreadUtils.removeCallbacks(timeoutTask);
        }
        // The task is built once and reposted on each change. It clears itself after firing, so
        // the next change builds a new one.
        if (this.timeoutTask == null) {
            this.timeoutTask = () -> {
                showDialog(context);
                if (callback != null) {
                    callback.onTimeout();
                }
                timeoutTask = null;
            };
        }
        this.progress = progress;
        if (progress < 100) {
            ThreadUtils.postDelayed(this.timeoutTask, TIMEOUT_MS);
        } else {
            dismissDialog();
        }
    }


    private void showDialog(Context context) {
        // The dialog is built lazily and kept, so later timeouts reuse it. A dialog that is
        // already visible is neither shown nor counted again.
        if (dialog == null) {
            dialog = buildDialog(context);
        }
        if (dialog.isShowing()) {
            return;
        }
        StatisticsReporter.getInstance().sendStatistic("private_brower", "exception_tips_show", false);
        dialog.show();
    }

    public void release() {
        if (timeoutTask != null) {
            ThreadUtils.removeCallbacks(this.timeoutTask);
            timeoutTask = null;
        }
        callback = null;
        dismissDialog();
        dialog = null;
    }

    public static CommonPromptDialog buildDialog(Context context) {
        return new CommonPromptDialog.Builder(context)
                .setIcon(context.getResources().getDrawable(R.drawable.ic_alert))
                .setCancelOnTouchOutside(true)
                .setTitleText(context.getString(R.string.tips))
                .setMessage(context.getString(R.string.label_browser_error_and_alert))
                .setCancelButton(context.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setConfirmButton(context.getString(R.string.label_restart_app), (dialog, which) -> {
                    dialog.dismiss();
                    StatisticsReporter.getInstance().sendStatistic("private_brower", "exception_tips_click", false);
                    PrivacySpaceApplication.killAndRestartProcess(context, android.os.Process.myPid());
                }).create();
    }
}
