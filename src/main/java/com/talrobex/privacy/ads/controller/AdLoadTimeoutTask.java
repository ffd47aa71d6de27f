/*
 * Runnable base that holds one load callback, so a delayed timeout's run() can reach the caller
 * that started the load and detach it.
 */
package com.talrobex.privacy.ads.controller;

import com.talrobex.privacy.ads.AdManager;

public abstract class AdLoadTimeoutTask implements Runnable {
    private AdManager.AdLoadCallback listener;

    public void setListener(AdManager.AdLoadCallback listener) {
        this.listener = listener;
    }

    public AdManager.AdLoadCallback getListener() {
        return listener;
    }
}
