/*
 * Stores push-notification settings and history in the push_config preference file through static
 * getters and setters. Keys are built as scene + "_" + key, and sometimes + "_" + id as well, so
 * each scene and each notification type keeps its own values. For example,
 * "USER_PRESENT_key_push_enable_2" holds the switch for type 2 in the USER_PRESENT scene. When
 * nothing has been written, the getters return these defaults: memory 60, trash 500.0, interval
 * 720 minutes, last index -1, times 0, and push disabled. The user-present flag uses the
 * PrefHelper overload without a file name, so it is not stored in push_config.
 */
package com.talrobex.privacy.work.push;

import com.talrobex.privacy.bean.PushConfigResponse;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.concurrent.TimeUnit;

public class PushConfigPrefs {
    public static final String PREF_NAME_SETTING = "PushConfigSetting";
    public static final String PREF_FILE = "push_config";

    public static final String KEY_MEMORY_THRESHOLD = "key_memory_threshold"; // 系统内存达标线
    public static final String KEY_TRASH_THRESHOLD = "key_trash_threshold"; // 系统垃圾达标线
    public static final String KEY_PUSH_INTERVAL = "key_push_interval"; //  推送的时间间隔
    public static final String KEY_PUSH_ENABLE = "key_push_enable"; //  push的开关
    public static final String KEY_LAST_PUSH_TIME = "key_last_push_time";
    public static final String KEY_LAST_PUSH_ONCE_TIME = "key_last_push_once_time";
    public static final String KEY_LAST_PUSH_TIME_WITH_ID = "key_last_push_time_with_id";
    public static final String KEY_LAST_PUSH_INDEX = "key_last_push_index";
    public static final String KEY_LAST_PUSH_CLICK_TIME = "key_last_push_click_time"; // 最后推送点击时间
    public static final String ROCKET_DOT_TAG = "rocket_dot_tag";
    private static final String KEY_PUSH_CONFIG = "key_push_config";
    public static final String KEY_PUSH_USER_PRESENT_THIS_TIME = "key_push_user_present_this_time";
    /**
     * 12 hours is 720 minutes. Intervals are kept in minutes, and PushNotifier turns them into
     * milliseconds by multiplying by 60000.
     */
    private static final long DEFAULT_PUSH_INTERVAL_MINUTES = TimeUnit.HOURS.toMinutes(12);


    /**
     * 最后一次点击时间
     */
    public static void saveLastPushClickTime(int id, long timeMillis) {
        // The key is per notification id only, not per scene. For example, id 1 uses
        // "key_last_push_click_time_1".
        PrefHelper.putLong(KEY_LAST_PUSH_CLICK_TIME + "_" + id, timeMillis, PREF_FILE);
    }

    public static boolean isRocketDotShown() {
        return PrefHelper.getBoolean(ROCKET_DOT_TAG, false, PREF_FILE);
    }

    /**
     * 获取内存threshold
     */
    public static int getMemoryThreshold(String scene) {
        // With scene "APP_LOCK" the key becomes "APP_LOCK_key_memory_threshold", and it falls back
        // to 60 when unset.
        return PrefHelper.getInt(scene + "_" + KEY_MEMORY_THRESHOLD, 60, PREF_FILE);
    }

    public static void markRocketDotShown() {
        PrefHelper.putBoolean(ROCKET_DOT_TAG, true, PREF_FILE);
    }


    public static float getTrashThreshold(String scene) {
        // Falls back to 500.0 when the scene has no stored value.
        return PrefHelper.getFloat(scene + "_" + KEY_TRASH_THRESHOLD, 500.0F, PREF_FILE);
    }

    public static long getLastPushClickTime(int id) {
        return PrefHelper.getLong(KEY_LAST_PUSH_CLICK_TIME + "_" + id, 0L, PREF_FILE);
    }

    public static void setPushInterval(String scene, long minutes) {
        // The value must be in minutes, to match DEFAULT_PUSH_INTERVAL_MINUTES and the 60000
        // multiplier in PushNotifier.
        PrefHelper.putLong(scene + "_" + KEY_PUSH_INTERVAL, minutes, PREF_FILE);
    }

    /**
     * 设置上一次推送的索引
     */
    public static void setLastPushIndex(String scene, int lastIndex) {
        // Holds a position in PushNotifier.conditions, so it only keeps its meaning while that
        // list keeps its order.
        PrefHelper.putInt(scene + "_" + KEY_LAST_PUSH_INDEX, lastIndex, PREF_FILE);
    }

    public static void setMemoryThreshold(String scene, int memoryThreshold) {
        PrefHelper.putInt(scene + "_" + KEY_MEMORY_THRESHOLD, memoryThreshold, PREF_FILE);
    }

    public static void setTrashThreshold(String scene, float trashThreshold) {
        PrefHelper.putFloat(scene + "_" + KEY_TRASH_THRESHOLD, trashThreshold, PREF_FILE);
    }

    public static boolean isPushEnabled(String scene, int id) {
        // Defaults to false. A type never sends in a scene until setPushEnabled has turned it on
        // there.
        return PrefHelper.getBoolean(scene + "_" + KEY_PUSH_ENABLE + "_" + id, false, PREF_FILE);
    }

    public static boolean isUserPresentThisTime() {
        // Read from the default preference store, not push_config, because no file name is passed.
        return PrefHelper.getBoolean(KEY_PUSH_USER_PRESENT_THIS_TIME, false);
    }

    public static long getPushInterval(String scene) {
        return PrefHelper.getLong(scene + "_" + KEY_PUSH_INTERVAL, DEFAULT_PUSH_INTERVAL_MINUTES, PREF_FILE);
    }

    public static void setPushEnabled(String scene, int id, boolean enable) {
        PrefHelper.putBoolean(scene + "_" + KEY_PUSH_ENABLE + "_" + id, enable, PREF_FILE);
    }

    /**
     * 最后一次推送的时间
     */
    public static long getLastPushTime(String scene) {
        // A default of 0 means a scene that has never pushed always passes the interval check in
        // PushNotifier.
        return PrefHelper.getLong(scene + "_" + KEY_LAST_PUSH_TIME, 0L, PREF_FILE);
    }

    /**
     * 推送的最后一次时间
     */
    public static void setLastPushTime(String scene, long time) {
        PrefHelper.putLong(scene + "_" + KEY_LAST_PUSH_TIME, time, PREF_FILE);
    }

    public static int getLastPushIndex(String scene) {
        // -1 means no push has happened yet in this scene. findAvailableIndex picks its first
        // index from this value.
        return PrefHelper.getInt(scene + "_" + KEY_LAST_PUSH_INDEX, -1, PREF_FILE);
    }

    public static void setLastPushTimeWithId(String scene, int id, long time) {
        // The key includes both scene and type, so each type's last time is kept apart inside each
        // scene.
        PrefHelper.putLong(scene + "_" + KEY_LAST_PUSH_TIME_WITH_ID + "_" + id, time, PREF_FILE);
    }

    public static long getLastPushTimeWithId(String scene, int id) {
        return PrefHelper.getLong(scene + "_" + KEY_LAST_PUSH_TIME_WITH_ID + "_" + id, 0L, PREF_FILE);
    }

    public static void setUserPresentThisTime(boolean isThisTime) {
        PrefHelper.putBoolean(KEY_PUSH_USER_PRESENT_THIS_TIME, isThisTime);
    }

    public static void savePushConfig(PushConfigResponse.PushConfig config) {
        // The whole config is stored as one JSON string made by GsonUtils under a single key.
        PrefHelper.putString(KEY_PUSH_CONFIG, GsonUtils.toJson(config), PREF_FILE);
    }

    public static PushConfigResponse.PushConfig getPushConfig() {
        // Parses that same stored string on each call. If nothing has been saved, the empty
        // default string is passed to GsonUtils.
        return GsonUtils.fromJson(PrefHelper.getString(KEY_PUSH_CONFIG, "", PREF_FILE), PushConfigResponse.PushConfig.class);
    }
}
