/*
 * Polls once per second, on its own HandlerThread, whether the app may draw overlays, and reports
 * the outcome to a ScanResultCallback at most once. start ends any earlier run, records the start
 * time and posts the first check one second later. Each check reports success and stops if the
 * permission is granted, and otherwise reposts itself. The first check after 60 seconds reports
 * failure and stops. stop tears down the handler, the thread and the callback.
 */
package com.talrobex.privacy.work.browser;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.lib.util.AppNavigator;
import com.talrobex.privacy.work.listener.ScanResultCallback;

/**
 * 悬浮窗权限页面监听工具
 */
public class UsageAccessMonitor {
    /**
     * 每秒钟检测一次权限页面状态
     */
    private final static int CHECK_INTERVAL_MS = 1000;
    private final static int TIMEOUT_MS = 60 * 1000;
    private final static int MSG_CHECK = 1;

    private long startTime = 0L;
    private volatile boolean running;
    private volatile HandlerThread thread;
    private volatile Handler handler;

    volatile ScanResultCallback callback;

    public void start(ScanResultCallback callback) {
        if (running) {
            stop();
        }
        this.callback = callback;
        startTime = System.currentTimeMillis();
        running = true;
        thread = new HandlerThread("UsageSettingMonitor");
        thread.start();
        handler = new Handler(thread.getLooper(), new MonitorCallback());
        handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
    }

    public void stop() {
        running = false;
        Handler h = handler;
        if (h != null) {
            h.removeMessages(MSG_CHECK);
            handler = null;
        }
        HandlerThread t = thread;
        if (t != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                t.quitSafely();
            } else {
                t.quit();
            }
            thread = null;
        }
        callback = null;
    }

    private class MonitorCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (!running) {
                return false;
            }
            // The timeout is tested before the permission, so a late check fails even if the
            // permission was just granted. For example, with a start at 0 ms, a check at 61000 ms
            // sees 0 + 60000 < 61000 and reports failure.
            if (startTime + TIMEOUT_MS < System.currentTimeMillis()) {
                ScanResultCallback cb = callback;
                if (null != cb) {
                    cb.failure();
                }
                stop();
            }
            // stop above clears running, so this second test ends the message after a timeout.
            if (!running) {
                return false;
            }
            if (msg.what == MSG_CHECK) {
                // Below API 21 there is no overlay permission to wait for, so success is reported
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The callback is read into a local once, so the null check and the call see
                    // the same value even if stop clears the field.
                    if (AppNavigator.canDrawOverlays(AppContext.getContext())) {
                        ScanResultCallback cb = callback;
                        if (null != cb) {
                            cb.success();
                        }
                        stop();
                    } else {
                        // The repost goes through a local copy of the handler. After stop the
                        // field is null, which ends polling.
                        Handler h = handler;
                        if (h != null)
                            h.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
                    }
                } else {
                    ScanResultCallback cb = callback;
                    if (null != cb) {
                        cb.success();
                    }
                    stop();
                }
            }
            return false;
        }
    }
}
