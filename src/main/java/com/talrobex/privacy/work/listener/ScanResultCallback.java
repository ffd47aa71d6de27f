/*
 * Callback with two no-argument methods, reporting success or failure.
 */
package com.talrobex.privacy.work.listener;

public interface ScanResultCallback {
    void success();
    void failure();
}
