/*
 * Callback with two no-argument methods, one for success, one for failure.
 */
package com.talrobex.privacy.work.listener;

public interface OperationCallback {
    void success();
    void failure();
}
