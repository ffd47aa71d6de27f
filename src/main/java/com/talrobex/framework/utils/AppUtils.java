package com.talrobex.framework.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Package queries on the application context's PackageManager.
 */
public class AppUtils {

    private static PackageManager pm() {
        return AppContext.get().getPackageManager();
    }

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            pm().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(String packageName) {
        return isAppInstalled(packageName);
    }

    /** Installed and not disabled. */
    public static boolean isPackageAvailable(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            return pm().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            return pm().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed package's APK path, or null when it is not installed. */
    public static String getApkPath(String packageName) {
        try {
            ApplicationInfo info = pm().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static String getPackageName() {
        return AppContext.get().getPackageName();
    }

    private static PackageInfo selfInfo(int flags) {
        try {
            return pm().getPackageInfo(getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = selfInfo(0);
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static long getVersionCode() {
        PackageInfo info = selfInfo(0);
        if (info == null) return 0;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /** The store that installed this app (its package name), or null. */
    public static String getReferrer() {
        try {
            return pm().getInstallerPackageName(getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** MD5 (hex) of this app's first signing certificate, or null. */
    @SuppressWarnings("deprecation")
    public static String getSignatureMd5() {
        PackageInfo info = selfInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) return null;
        Signature signature = info.signatures[0];
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Package of the app most recently moved to the foreground, from usage events; null if unknown. */
    public static String getTopActivityName() {
        UsageStatsManager usm = (UsageStatsManager) AppContext.get().getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) return null;
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60_000L, now);
        if (events == null) return null;
        String top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = event.getPackageName();
            }
        }
        return top;
    }

    public static boolean isSafeModeEnabled() {
        return pm().isSafeMode();
    }
}
