/*
 * Callback with two no-argument methods, one for success, one for failure.
 */
package com.talrobex.privacy.work.listener;

public interface CleanResultCallback {
    void success();
    void failure();
}
