/*
 * Polls once a second, on its own looper thread, until AccessChecker.hasUsageAccess reports usage
 * access for the app context, then reports success; after 60 seconds without it the callback gets
 * failure. start stops any active run, records the callback and start time and queues the first
 * check; stop drops queued checks, quits the thread and clears the callback, so each run delivers
 * at most one result.
 */
package com.talrobex.privacy.work.browser;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.lib.permission.AccessChecker;
import com.talrobex.privacy.work.listener.ScanResultCallback;

public class UsageSettingMonitor {
    private static final int MSG_CHECK = 1;
    private static final int CHECK_DELAY_MS = 1000;
    private static final int TIMEOUT_MS = 60 *1000;
    private boolean running;
    private Handler handler;
    private HandlerThread handlerThread;
    ScanResultCallback callback;
    private long startTime = 0;

    public synchronized void start(ScanResultCallback callback) {
        if (running) {
            stop();
        }
        this.callback = callback;
        startTime =  System.currentTimeMillis();
        running = true;
        handlerThread = new HandlerThread("UsageSettingMonitor");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), new PollCallback());
        // The first check runs one second after start, on the monitor's own thread.
        handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY_MS);

    }


    public synchronized void stop() {
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_CHECK);
            handler = null;
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        callback = null;
    }


    private class PollCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (UsageSettingMonitor.this) {
                // Ignores checks that arrive after stop or that were posted to a handler a newer
                // start has replaced.
                if (!running || msg.getTarget() != handler) {
                    return false;
                }
                // Measured on the wall clock from start; after 60 seconds failure is reported once
                // and the run stopped, and the following running check ends this message.
                if (startTime + TIMEOUT_MS < System.currentTimeMillis() ) {
                    if (callback != null) {
                        callback.failure();
                    }
                    stop();
                }
                if (!running) {
                    return false;
                }
                if (msg.what == MSG_CHECK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (AccessChecker.hasUsageAccess(AppContext.getContext())) {
                            if (callback != null) {
                                callback.success();
                            }
                            stop();
                        } else {
                            if (handler != null) {
                                // Each miss re-posts a single check a second later; only success,
                                // timeout or stop ends the loop.
                                handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY_MS);
                            }
                        }
                    } else {
                        // Before Lollipop nothing is queried and success is reported on the first
                        // check.
                        if (callback != null) {
                            callback.success();
                        }
                        stop();
                    }
                }
                return false;
            }
        }
    }

}
