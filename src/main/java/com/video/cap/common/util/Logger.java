/*
 * Process-wide debug logging switch: debug writes to Logcat only while enabled and only for
 * non-empty messages, so a null exception message is silently skipped.
 */
package com.video.cap.common.util;

import android.text.TextUtils;
import android.util.Log;

//log
public final class Logger {
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String tag, String log) {
        if (enabled && !TextUtils.isEmpty(log)) {
            Log.d(tag, log);
        }
    }

}
