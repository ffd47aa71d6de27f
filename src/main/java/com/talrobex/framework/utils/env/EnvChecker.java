package com.talrobex.framework.utils.env;

import com.talrobex.framework.utils.storage.ExternalStorageUtils;

/**
 * Whether this device can hold the app's external data (the external database and the files
 * that cloud sync backs up): the shared external storage must be mounted.
 */
public class EnvChecker {

    public static boolean isSupported() {
        return ExternalStorageUtils.isAvailable();
    }
}
