/*
 * Permission flow with two request-code constants: start a check, then receive a grant, or a
 * denial with two boolean flags.
 */
package com.talrobex.privacy.work.listener;

public interface PermissionRequester {
    int REQUEST_CODE_FIRST = 1;
    int REQUEST_CODE_SECOND = 2;

    void checkPermission();

    void onPermissionGranted();

    void onPermissionDenied(boolean deniedForever, boolean onlyOnce);
}
