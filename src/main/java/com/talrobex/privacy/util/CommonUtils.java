package com.talrobex.privacy.util;

import android.os.Build;

/**
 * Device checks shared by the app's monitors.
 */
public class CommonUtils {

    /**
     * From Android 10 an app in the background may not start activities, so the install tips
     * screen started on a package install would not show.
     */
    public static boolean shouldSkipInstallTips() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
