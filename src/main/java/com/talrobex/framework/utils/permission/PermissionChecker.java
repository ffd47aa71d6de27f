package com.talrobex.framework.utils.permission;

/**
 * The app's general file permission: access to the shared storage.
 */
public class PermissionChecker {

    public static boolean isGranted() {
        return PermissionUtils.hasStoragePermission();
    }
}
