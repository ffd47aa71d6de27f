package com.talrobex.privacy.util;

import android.app.ActivityManager;
import android.content.Context;

import com.talrobex.framework.utils.AppContext;

/**
 * The device's RAM: total size and how much of it is in use.
 */
public class MemoryUtil {

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    public static long getRamSize() {
        return memoryInfo().totalMem;
    }

    public static String getTotalRam() {
        return FileNameHelper.formatFileSize(getRamSize());
    }

    /**
     * Used RAM in percent of the total, 0..100.
     */
    public static int getMemoryUsage() {
        ActivityManager.MemoryInfo info = memoryInfo();
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
