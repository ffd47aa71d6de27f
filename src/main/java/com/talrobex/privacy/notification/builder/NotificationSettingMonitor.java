/*
 * Polls once a second on its own background thread to see whether the user has granted
 * notification listener access. It reports success on the first poll that sees the grant, and
 * failure once a minute has passed without it. Either outcome calls stop, which clears the pending
 * poll, quits the thread and drops the callback, so no further polls run. Calling start while a
 * run is active stops that run first.
 */
package com.talrobex.privacy.notification.builder;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talrobex.privacy.work.listener.OperationCallback;

public class NotificationSettingMonitor {
    private static final int CHECK_INTERVAL_MS = 1000;
    private static final int TIMEOUT_MS = 60 * 1000;
    private static final int MSG_CHECK = 1;
    private boolean running;
    private OperationCallback callback;
    private long startTime = 0L;
    private HandlerThread handlerThread;
    private Handler handler;

    public void start(OperationCallback callback) {
        if (running) {
            stop();
        }
        this.callback = callback;
        startTime = System.currentTimeMillis();
        this.running = true;
        handlerThread = new HandlerThread("NotificationSettingMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new MonitorHandlerCallback());
        handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);

    }

    public void stop() {

        this.running = false;
        if (handler != null) {
            handler.removeMessages(MSG_CHECK);
            handler = null;
        }
        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages that are already due run before the looper stops;
                // earlier versions quit at once.
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        callback = null;
    }

    private class MonitorHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            if (!running) {
                return false;
            }

            long now = System.currentTimeMillis();
            // The timeout is strict: a poll 60,001 ms after start fails, while one at exactly
            // 60,000 ms still checks the grant.
            if (startTime + TIMEOUT_MS < now) {
                OperationCallback cb = callback;
                if (cb != null) {
                    cb.failure();
                }
                stop();
            }

            // Checked again because the timeout branch above has just called stop.
            if (!running) {
                return false;
            }

            switch (msg.what) {
                case MSG_CHECK:
                    boolean granted = NotificationHelper.isListenerEnabledInSystem();
                    if (granted) {
                        OperationCallback cb = callback;
                        // A message from a handler replaced by a later start is ignored, so it
                        // cannot report to or stop the newer run.
                        if (msg.getTarget() != handler) {
                            break;
                        }
                        if (cb != null) {
                            cb.success();
                        }
                        stop();
                    } else {
                        // handler is null or replaced once stop() has run, so no further poll is
                        // queued.
                        Handler current = handler;
                        if (current != null && current == msg.getTarget()) {
                            current.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
