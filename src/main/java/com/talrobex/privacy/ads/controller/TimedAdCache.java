/*
 * Generic holder pairing a loaded ad with its load time and a shown flag; isFresh allows 55
 * minutes from construction or the last refreshTime, and subclasses define destroy.
 */
package com.talrobex.privacy.ads.controller;

import java.util.concurrent.TimeUnit;

public abstract class TimedAdCache<T> {

    protected long loadTime;

    T value;

    boolean shown;

    public TimedAdCache(T value) {
        this.value = value;
        this.shown = false;
        this.loadTime = System.currentTimeMillis();
    }

    public T getValue() {
        return value;
    }

    public boolean isFresh() {
        return (System.currentTimeMillis() - loadTime) < TimeUnit.MINUTES.toMillis(55);
    }

    public void refreshTime() {
        loadTime = System.currentTimeMillis();
    }

    public abstract void destroy();

}
