package com.talrobex.privacy.util;

import android.os.SystemClock;

/**
 * Lets one click through per interval; clicks within the interval of the last allowed one are
 * refused.
 */
public class DoubleClickCheck {
    private static final long DEFAULT_INTERVAL = 500L;

    private final long interval;
    private long lastClickTime;

    public DoubleClickCheck() {
        this(DEFAULT_INTERVAL);
    }

    public DoubleClickCheck(long interval) {
        this.interval = interval;
    }

    public boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
