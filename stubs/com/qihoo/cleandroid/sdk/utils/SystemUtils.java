// Replacement for the Qihoo 360 clear SDK: an installed app's label and icon.
package com.qihoo.cleandroid.sdk.utils;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class SystemUtils {
    public static String getAppName(String packageName, PackageManager pm) {
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static Drawable getAppIcon(String packageName, PackageManager pm) {
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
