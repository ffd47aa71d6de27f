package com.talrobex.privacy.work.browser;

import com.talrobex.framework.utils.ThreadUtils;

public abstract class BackgroundTask<T> implements Runnable {

    public void cancel() {
        ThreadUtils.cancel(this);
    }

    /**
     * process runs in a new lambda on the ThreadUtils executor, not through run().
     */
    public void runAsync(T data) {
        ThreadUtils.execute(() -> process(data));
    }

    public abstract void process(T data);
}
