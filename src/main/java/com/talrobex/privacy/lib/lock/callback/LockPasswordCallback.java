/*
 * Status callback that also receives a numeric password-entry status.
 */
package com.talrobex.privacy.lib.lock.callback;

public interface LockPasswordCallback extends LockStatusCallback{
    void setLockPassWordNumStatus(int type);
}
