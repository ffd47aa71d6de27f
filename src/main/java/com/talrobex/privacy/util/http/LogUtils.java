/*
 * Sends each message to OkHttp's platform logger at Android INFO priority, with no throwable
 * attached.
 */
package com.talrobex.privacy.util.http;

import android.util.Log;

import okhttp3.internal.platform.Platform;

/**
 * 日志
 */
public final class LogUtils {
    public static void info(String msg) {
        Platform.get().log(Log.INFO, msg, null);
    }

}
