/*
 * Shows short toasts through the application context. showToast and showToastAsync post to the
 * main thread when called off it, then reuse one cached Toast and only swap its text.
 * showToastThrottled makes a new Toast each time and skips a message equal to the last one shown
 * within 2500 ms. The cached toast and the last message and time are static state shared by all
 * callers.
 */
package com.talrobex.privacy.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;

public class ToastHelper {
    /**
     * Package-private entry point that the posted Runnable calls once it is on the main thread.
     */
    static void showToastOnMain(String message){
        displayToastSafe(message);
    }
    static void showToastRunnable(String message){
        displayToast(message);
    }

    public static void showToast(final String message) {
        // Toasts must be shown from the main thread, so calls from other threads are posted there.
        if (ThreadUtils.isMainThread()) {
            displayToast(message);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showToastRunnable(message);
                }
            });
        }
    }
    private static void displayToast(String message) {
        // With no application context, the call shows nothing and gives no sign of it.
        if (PrivacySpaceApplication.context() != null) {
            // 复用同一个 Toast，只更新文字
            if (toast == null) {
                toast = Toast.makeText(PrivacySpaceApplication.context(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            // Showing the reused Toast again makes a new message replace the current one rather
            // than queue behind it.
            toast.show();
        }
    }
    /**
     * Shared by displayToast and displayToastSafe, and only touched from the main thread through
     * them.
     */
    private static Toast toast;

    public static void showToastAsync(final String message) {
        if (ThreadUtils.isMainThread()) {
            displayToastSafe(message);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showToastOnMain(message);
                }
            });
        }
    }
    /**
     * Same body as displayToast, and it works on the same cached Toast.
     */
    private static void displayToastSafe(String message) {
        if (PrivacySpaceApplication.context() != null) {
            if (toast == null) {
                toast = Toast.makeText(PrivacySpaceApplication.context(), message, Toast.LENGTH_SHORT);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

    /**
     * 带防抖的 Toast 接口
     * - 相同消息在短时间内（<2500ms）不重复展示。
     */
    private static String lastToastMessage;
    /**
     * Time in milliseconds since the epoch at which lastToastMessage was last actually shown.
     */
    private static long lastToastTime;

    public static void showToastThrottled(final String message) {
        if (TextUtils.isEmpty(message)) return;
        // Example: "Saved" at t=1000 is shown; again at 3000 (2000 < 2500) it is skipped; again at
        // 3600 it is shown and the time becomes 3600. Skipped calls do not move the time, and a
        // different message always shows.
        if (message.equals(lastToastMessage) && System.currentTimeMillis() - lastToastTime < 2500) {
            return;
        }
        lastToastMessage = message;
        lastToastTime = System.currentTimeMillis();
        // Runs on the caller's thread and uses a new Toast, separate from the cached one above.
        Toast.makeText(PrivacySpaceApplication.context(), message, Toast.LENGTH_SHORT).show();
    }
}
