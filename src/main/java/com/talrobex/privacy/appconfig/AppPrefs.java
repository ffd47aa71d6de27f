/*
 * Static accessors over PrefHelper for the app's persisted settings: timestamps, capped or
 * wrapping counters, feature and ad switches, and per-package or per-source strings. Most methods
 * read or write a single key. A few build the key from a fixed prefix or suffix plus a name the
 * caller gives. sessionFlag is the only value kept in memory instead of preferences. Defaults are
 * supplied at each read, either fixed here or passed in by the caller.
 */
package com.talrobex.privacy.appconfig;

import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.HashMap;

public class AppPrefs {
    /**
     * The stored key strings are what identify saved values, so their exact text must stay as it
     * is, including spellings that differ from the constant names. Changing a string makes reads
     * fall back to defaults and leaves old values under the old key.
     */
    private static final String LOCAL_DEL_RECOMMEND_APPS = "local_del_recommend_apps";
    private static final String KEY_LAST_POP_UPDATE_TIME = "key_last_pop_update_time";
    private static final String KEY_LAST_SHOW_FIVE_STAR_TIME = "key_last_show_five_star_time";
    private static final String KEY_ENTER_APP_COUNT = "key_enter_app_count";
    private static final String KEY_FIRST_OPEN_SHOW_GUIDE = "key_first_open_show_guide";
    private static final String KEY_FIRST_OPEN_SHOW_ADD_FLAG = "key_first_open_show_add_flag";
    private static final String KEY_NEW_USER_AD_AVOID_TIME = "key_new_user_ad_avoid_time";
    private static final String KEY_LAST_HTTP_REQ_TIME = "key_last_http_req_time";
    private static final String KEY_HTTP_REQ_CACHE_TIME = "key_http_req_cache_time";
    private static final String KEY_EXPERIENCED_DUAL = "key_experienced_dual";
    private static final String KEY_FIVE_STAR_INTERVAL_DAY = "key_five_star_interval_day";
    private static final String KEY_FIVE_STAR_SUBMIT = "key_five_start_sumbit";
    private static final String KEY_FEEDBACK_CONTACT = "key_feedback_contact";
    private static final String KEY_APPWALL_BANNER_ENABLE = "key_appwall_banner_enable";
    private static final String KEY_MAIN_BANNER_ENABLE = "key_main_banner_enable";
    private static final String KEY_MAIN_BANNER_SOURCE = "key_main_banner_source";
    public static final String KEY_MAIN_NATIVE = "key_main_native";
    public static final String KEY_NOTIFICATION_NATIVE = "key_notification_native";
    public static final String KEY_BACKGROUND_INSERT = "key_background_insert";
    public static final String KEY_SHORTCUT_INSERT = "key_shortcut_insert";
    public static final String KEY_VAPP_SPLASH_INSERT = "key_vapp_splash_insert";
    public static final String KEY_RESUME_INSERT = "key_resume_insert";
    public static final String KEY_MAIN_INSERT = "key_main_insert";
    public static final String SUFFIX_LAST_TIME = "_last_time";
    private static final String KEY_INSERT_AD_TIME = "key_insert_ad_time";
    private static final String KEY_INSERT_AD_INTERVAL = "key_insert_ad_interval";
    private static final String KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT = "key_shortcut_clean_ad_show_count";
    private static final String KEY_UPDATE_WHATSAPP_VERSION = "key_update_whatsapp_version";
    private static final String KEY_RCMD_CUSTOM_IMG_PATH_PREFIX = "key_rcmd_custom_img_path_prefix";
    private static final String KEY_RCMD_CUSTOM_JSON_DATA_PREFIX = "key_rcmd_custom_json_data_prefix";
    private static final String KEY_SHORTCUT_INSERT_AD_SHOW_COUNT = "key_shortcut_insert_ad_show_count";
    private static final String KEY_MAIN_BANNER_AD_SHOW_COUNT = "key_main_banner_ad_show_count";
    private static final String KEY_UPDATE_DATA = "key_update_data";
    private static final String SUFFIX_SOURCE_PRIORITY = "_source_priority_suffix";

    private static final String KEY_BACK_INSERT_MAX_VERSION = "key_back_insert_max_version";
    private static final String KEY_SHORTCUT_INSERT_MAX_VERSION = "key_shortcut_insert_max_version";
    private static final String KEY_ADMOB_INSERT_TIMES = "key_admob_insert_times";

    /**
     * Held only in this static field and never written to preferences, so it resets to false
     * whenever the process restarts.
     */
    private static boolean sessionFlag;


    /**
     * Stores the wall-clock time in epoch milliseconds. getLastPopUpdateTime returns 0 until this
     * has been called once.
     */
    public static void markPopUpdateTime() {
        PrefHelper.putLong(KEY_LAST_POP_UPDATE_TIME, System.currentTimeMillis());
    }

    public static void markFiveStarShown() {
        PrefHelper.putLong(KEY_LAST_SHOW_FIVE_STAR_TIME, System.currentTimeMillis());
    }

    /**
     * Wraps to 0 instead of overflowing: a stored Integer.MAX_VALUE becomes 0, and any other count
     * n becomes n + 1. The read and the write are separate calls, so two threads incrementing at
     * once can lose a step.
     */
    public static void incrementMainBannerAdShowCount() {
        int count = getMainBannerAdShowCount();
        if (count >= Integer.MAX_VALUE) {
            count = 0;
        } else {
            count += 1;
        }
        PrefHelper.putInt(KEY_MAIN_BANNER_AD_SHOW_COUNT, count);
    }

    /**
     * Same wrap-to-zero counter as the main banner count, kept under its own key.
     */
    public static void incrementShortcutCleanAdShowCount() {
        int count = getShortcutCleanAdShowCount();
        if (count >= Integer.MAX_VALUE) {
            count = 0;
        } else {
            count += 1;
        }
        PrefHelper.putInt(KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT, count);
    }

    /**
     * Same wrap-to-zero counter, kept under the shortcut insert key.
     */
    public static void incrementShortcutInsertAdShowCount() {
        int count = getShortcutInsertAdShowCount();
        if (count >= Integer.MAX_VALUE) {
            count = 0;
        } else {
            count += 1;
        }
        PrefHelper.putInt(KEY_SHORTCUT_INSERT_AD_SHOW_COUNT, count);
    }

    /**
     * Persists the whole map at once; RecommendAppManager passes it a snapshot of the package
     * names the user removed.
     */
    public static void setLocalDelRecommendApps(HashMap<String, String> value) {
        PrefHelper.putMap(LOCAL_DEL_RECOMMEND_APPS, value);
    }

    /**
     * Can return null; RecommendAppManager replaces a null result with an empty map.
     */
    public static HashMap<String, String> getLocalDelRecommendApps() {
        return PrefHelper.getMap(LOCAL_DEL_RECOMMEND_APPS);
    }

    /**
     * Ranges from 0 to 10, because incrementEnterAppCount never stores a value above 10.
     */
    public static int getEnterAppCount() {
        return PrefHelper.getInt(KEY_ENTER_APP_COUNT, 0);
    }

    public static void setExperiencedDual(boolean value) {
        PrefHelper.putBoolean(KEY_EXPERIENCED_DUAL, value);
    }

    public static void setFiveStarSubmit(boolean value) {
        PrefHelper.putBoolean(KEY_FIVE_STAR_SUBMIT, value);
    }

    public static boolean isFirstOpenShowAddFlag() {
        return PrefHelper.getBoolean(KEY_FIRST_OPEN_SHOW_ADD_FLAG, false);
    }

    public static boolean isFirstOpenShowGuide() {
        return PrefHelper.getBoolean(KEY_FIRST_OPEN_SHOW_GUIDE, false);
    }

    /**
     * Defaults to 7 when nothing is stored, and setFiveStarIntervalDay never stores a value below
     * 1.
     */
    public static int getFiveStarIntervalDay() {
        return PrefHelper.getInt(KEY_FIVE_STAR_INTERVAL_DAY, 7);
    }

    public static boolean isFiveStarSubmit() {
        return PrefHelper.getBoolean(KEY_FIVE_STAR_SUBMIT, false);
    }

    /**
     * Returns 0 until setHttpReqCacheTime stores a value; this class gives the number no unit.
     */
    public static int getHttpReqCacheTime() {
        return PrefHelper.getInt(KEY_HTTP_REQ_CACHE_TIME, 0);
    }

    public static int getInsertAdInterval() {
        return PrefHelper.getInt(KEY_INSERT_AD_INTERVAL, 0);
    }

    /**
     * Stores whatever time the caller passes to setInsertAdTime; returns 0 before the first call.
     */
    public static long getInsertAdTime() {
        return PrefHelper.getLong(KEY_INSERT_AD_TIME, 0);
    }

    public static int getAdmobInsertTimes() {
        return PrefHelper.getInt(KEY_ADMOB_INSERT_TIMES, 0);
    }


    public static String getUpdateData() {
        return PrefHelper.getString(KEY_UPDATE_DATA, "");
    }

    public static long getLastHttpReqTime() {
        return PrefHelper.getLong(KEY_LAST_HTTP_REQ_TIME, 0L);
    }

    public static long getLastPopUpdateTime() {
        return PrefHelper.getLong(KEY_LAST_POP_UPDATE_TIME, 0L);
    }

    public static long getLastShowFiveStarTime() {
        return PrefHelper.getLong(KEY_LAST_SHOW_FIVE_STAR_TIME, 0L);
    }

    public static int getMainBannerAdShowCount() {
        return PrefHelper.getInt(KEY_MAIN_BANNER_AD_SHOW_COUNT, 0);
    }

    public static int getShortcutCleanAdShowCount() {
        return PrefHelper.getInt(KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT, 0);
    }

    public static int getShortcutInsertAdShowCount() {
        return PrefHelper.getInt(KEY_SHORTCUT_INSERT_AD_SHOW_COUNT, 0);
    }

    public static int getShortcutInsertMaxVersion() {
        return PrefHelper.getInt(KEY_SHORTCUT_INSERT_MAX_VERSION, 0);
    }

    /**
     * Reads the in-memory flag, not preferences.
     */
    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    /**
     * Reads the key as a long with -1 as the default. If that read throws, it reads the same key
     * again as an int, so a value stored as an int still comes back as a number. The stack trace
     * is printed and otherwise ignored.
     */
    public static long getWhatsappUpdateVersion() {
        long version;
        try {
            version = PrefHelper.getLong(KEY_UPDATE_WHATSAPP_VERSION, -1L);

        } catch (Throwable e) {
            e.printStackTrace();
            version = PrefHelper.getInt(KEY_UPDATE_WHATSAPP_VERSION, -1);
        }
        return version;
    }

    /**
     * Caps the count at 10: a stored 9 becomes 10, and a stored 10 stays 10 because 11 is clamped.
     * Each call also sets the experienced-dual flag to true.
     */
    public static void incrementEnterAppCount() {
        int originalCount = getEnterAppCount();
        int newCount = originalCount + 1;
        if (newCount > 10) {
            newCount = 10;
        }
        PrefHelper.putInt(KEY_ENTER_APP_COUNT, newCount);
        setExperiencedDual(true);
    }

    public static void markFirstOpenShowAddFlag() {
        PrefHelper.putBoolean(KEY_FIRST_OPEN_SHOW_ADD_FLAG, true);
    }

    public static void markFirstOpenShowGuide() {
        PrefHelper.putBoolean(KEY_FIRST_OPEN_SHOW_GUIDE, true);
    }

    /**
     * Takes the caller's timestamp as it is; nothing here checks its unit or range.
     */
    public static void setInsertAdTime(long time) {
        PrefHelper.putLong(KEY_INSERT_AD_TIME, time);
    }

    public static void setLastHttpReqTime(long value) {
        PrefHelper.putLong(KEY_LAST_HTTP_REQ_TIME, value);
    }

    public static void setAppwallBannerEnable(boolean value) {
        PrefHelper.putBoolean(KEY_APPWALL_BANNER_ENABLE, value);
    }

    public static boolean isExperiencedDual() {
        return PrefHelper.getBoolean(KEY_EXPERIENCED_DUAL, false);
    }

    public static void setHttpReqCacheTime(int value) {
        PrefHelper.putInt(KEY_HTTP_REQ_CACHE_TIME, value);
    }

    public static void setInsertAdInterval(int value) {
        PrefHelper.putInt(KEY_INSERT_AD_INTERVAL, value);

    }

    /**
     * Changes only the static field, so the value is not persisted.
     */
    public static void setSessionFlag(boolean value) {
        sessionFlag = value;
    }

    public static void setMainBannerSource(int value) {
        PrefHelper.putInt(KEY_MAIN_BANNER_SOURCE, value);
    }

    public static void setNewUserAdAvoidTime(int value) {
        PrefHelper.putInt(KEY_NEW_USER_AD_AVOID_TIME, value);
    }

    public static void setShortcutInsertMaxVersion(int value) {
        PrefHelper.putInt(KEY_SHORTCUT_INSERT_MAX_VERSION, value);
    }


    /**
     * The caller chooses the default, so different call sites can fall back to different sources
     * when nothing is stored.
     */
    public static int getMainBannerSource(int defaultValue) {
        return PrefHelper.getInt(KEY_MAIN_BANNER_SOURCE, defaultValue);
    }

    public static boolean isMainBannerEnable(boolean defaultValue) {
        return PrefHelper.getBoolean(KEY_MAIN_BANNER_ENABLE, defaultValue);
    }

    public static void setWhatsappUpdateVersion(long value) {
        PrefHelper.putLong(KEY_UPDATE_WHATSAPP_VERSION, value);
    }

    /**
     * Values of zero or below are stored as 1. For example, 0 and -3 both become 1, while 5 stays
     * 5.
     */
    public static void setFiveStarIntervalDay(int value) {
        if (value <= 0) {
            value = 1;
        }
        PrefHelper.putInt(KEY_FIVE_STAR_INTERVAL_DAY, value);
    }

    public static String getFeedbackContact() {
        return PrefHelper.getString(KEY_FEEDBACK_CONTACT, "");
    }

    public static void setMainBannerEnable(boolean value) {
        PrefHelper.putBoolean(KEY_MAIN_BANNER_ENABLE, value);
    }

    /**
     * Writes true under a key the caller names, with no prefix. Nothing here clears it again, and
     * isFlagSet reads the same key with a default of false.
     */
    public static void setFlagByKey(String key) {
        PrefHelper.putBoolean(key, true);
    }

    public static void setAdmobInsertTimes(int value) {
        PrefHelper.putInt(KEY_ADMOB_INSERT_TIMES, value);
    }


    /**
     * The key is the source name plus a suffix, for example "banner" gives
     * "banner_source_priority_suffix". Returns an empty string when nothing is stored.
     */
    public static String getSourcePriority(String source) {
        return PrefHelper.getString(source + SUFFIX_SOURCE_PRIORITY, "");
    }

    public static void setSourcePriority(String source, String priority) {
        PrefHelper.putString(source + SUFFIX_SOURCE_PRIORITY, priority);
    }

    public static boolean isFlagSet(String key) {
        return PrefHelper.getBoolean(key, false);
    }

    /**
     * One key per image URL: the prefix with the URL text appended unchanged, so every distinct
     * URL string gets its own entry.
     */
    public static void setRcmdCustomImgPath(String imgUrl, String path) {
        PrefHelper.putString(KEY_RCMD_CUSTOM_IMG_PATH_PREFIX + imgUrl, path);
    }

    public static int getNewUserAdAvoidTime(int defaultValue) {
        return PrefHelper.getInt(KEY_NEW_USER_AD_AVOID_TIME, defaultValue);
    }

    public static String getRcmdCustomImgPath(String imgUrl) {
        return PrefHelper.getString(KEY_RCMD_CUSTOM_IMG_PATH_PREFIX + imgUrl, "");
    }

    /**
     * One entry per package name, keyed by the prefix plus the package name; getRcmdCustomJsonData
     * returns an empty string when the entry is missing.
     */
    public static void setRcmdCustomJsonData(String pkgName, String json) {
        PrefHelper.putString(KEY_RCMD_CUSTOM_JSON_DATA_PREFIX + pkgName, json);
    }

    public static String getRcmdCustomJsonData(String pkgName) {
        return PrefHelper.getString(KEY_RCMD_CUSTOM_JSON_DATA_PREFIX + pkgName, "");
    }
    public static void setFeedbackContact(String contant) {
         PrefHelper.putString(KEY_FEEDBACK_CONTACT, contant);
    }

    public static void setUpdateData(String data) {
        PrefHelper.putString(KEY_UPDATE_DATA, data);
    }
    /**
     * The default is supplied by the caller, as with isMainBannerEnable.
     */
    public static boolean isAppwallBannerEnable(boolean defaultValue) {
        return PrefHelper.getBoolean(KEY_APPWALL_BANNER_ENABLE, defaultValue);
    }

    /**
     * Returns 0 until setBackInsertMaxVersion stores a value.
     */
    public static int getBackInsertMaxVersion() {
        return PrefHelper.getInt(KEY_BACK_INSERT_MAX_VERSION, 0);
    }
    public static void setBackInsertMaxVersion(int value) {
        PrefHelper.putInt(KEY_BACK_INSERT_MAX_VERSION,value);
    }

}
