package com.talrobex.privacy.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;

/**
 * Process roles and debug switches. The app runs in these processes (see the manifest):
 * the main process (package name), ":push" (lock monitor, push), ":storage" (downloads),
 * ":notification" (notification data) and ":plugin" (the virtual engine's plugin process).
 * init must run first, from Application.attachBaseContext.
 */
public class DebugUtils {
    public static final String PROCESS_PUSH = ":push";
    public static final String PROCESS_STORAGE = ":storage";
    public static final String PROCESS_NOTIFICATION = ":notification";
    public static final String PROCESS_PLUGIN = ":plugin";

    private static String sPackageName = "";
    private static String sProcessName = "";
    private static boolean sDebug;

    public static void init(Context context) {
        sPackageName = context.getPackageName();
        sProcessName = readProcessName(context);
        sDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String readProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMainProcess() {
        return sPackageName.equals(sProcessName);
    }

    public static boolean isPushProcess() {
        return (sPackageName + PROCESS_PUSH).equals(sProcessName);
    }

    public static boolean isStorageProcess() {
        return (sPackageName + PROCESS_STORAGE).equals(sProcessName);
    }

    public static boolean isNotificationProcess() {
        return (sPackageName + PROCESS_NOTIFICATION).equals(sProcessName);
    }

    public static boolean isPluginProcess() {
        return (sPackageName + PROCESS_PLUGIN).equals(sProcessName);
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * The virtual engine needs 32/64-bit native support; a device without a supported ABI can't
     * run it.
     */
    public static boolean isUnsupportedDevice() {
        return Build.SUPPORTED_ABIS == null || Build.SUPPORTED_ABIS.length == 0;
    }

    public static boolean isVirtualEngineDisabled() {
        return false;
    }

    public static boolean isSubscribeEnabled() {
        return true;
    }
}
