/*
 * A Handler base that holds its target only through a WeakReference, so queued messages do not
 * keep the target alive. handleMessage passes each message to onMessage together with the target
 * while the target is still reachable, and drops the message once the target is collected. The
 * one-argument constructor binds to the calling thread's looper.
 */
package com.talrobex.privacy.work.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> targetRef;
    public WeakHandler(T target) {
        targetRef = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (null != targetRef.get()) {
            onMessage(targetRef.get(), msg);
        }
    }

    protected abstract void onMessage(T target, Message message);

    public WeakHandler(T target, Looper looper) {
        super(looper);
        targetRef = new WeakReference<>(target);
    }
}
