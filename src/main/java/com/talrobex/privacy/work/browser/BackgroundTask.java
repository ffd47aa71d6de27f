package com.talrobex.privacy.work.browser;

import com.talrobex.framework.utils.ThreadUtils;

public abstract class BackgroundTask<T> implements Runnable {

    public void cancel() {
        ThreadUtils.cancel(this);
    }

    /**
     * process gets run()'s result on the main thread, where it may touch the view.
     */
    public void runAsync(T data) {
        ThreadUtils.runOnMainThread(() -> process(data));
    }

    public abstract void process(T data);
}
