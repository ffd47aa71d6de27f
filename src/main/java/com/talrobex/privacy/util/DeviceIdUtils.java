package com.talrobex.privacy.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.UUID;

/**
 * The device id (mid) sent to the own server and trackers, and intent and window helpers.
 */
public class DeviceIdUtils {
    private static final String KEY_MID = "key_device_mid";

    /**
     * The ANDROID_ID, or a random id kept in the preferences when there is none.
     */
    public static String getMid() {
        String mid = PrefHelper.getString(KEY_MID, "");
        if (TextUtils.isEmpty(mid)) {
            mid = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(mid)) {
                mid = UUID.randomUUID().toString().replace("-", "");
            }
            PrefHelper.putString(KEY_MID, mid);
        }
        return mid;
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static void addNewTaskFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Intents started from the lock's floating window (no activity) need a new task.
     */
    public static void prepareIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The "from" extra that the cleaner screens read as PushNotifier.EXTRA_FROM_PUSH.
     */
    public static void addPushMarker(Intent intent) {
        intent.putExtra("from", "from_push");
    }

    /**
     * Back on the lock window leaves to the home screen rather than revealing the locked app.
     */
    public static boolean shouldInterceptBack() {
        return true;
    }

    /**
     * Horizontal offset that puts a 124dp drop-down window at the end of the screen.
     */
    public static int getDropDownOffset(Context context) {
        return getScreenWidth(context) - DensityUtils.dp2px(context, 124);
    }
}
