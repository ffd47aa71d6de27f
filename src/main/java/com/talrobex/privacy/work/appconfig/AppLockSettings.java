/*
 * Persists the app-lock feature's settings through PrefHelper, one key per setting. Each getter
 * reads its key with a fixed default (false, 0, 240 or an empty string) or with a default the
 * caller supplies, and each setter overwrites the key. Every member is static and the class holds
 * no instance state, so all callers read the same stored values. The one exception is the
 * temporary-unlock flag, which lives only in a static field and is never written to preferences.
 * The locked-app and recommended-app lists go through PrefHelper's map helpers rather than the
 * primitive ones.
 */
package com.talrobex.privacy.work.appconfig;

import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.HashMap;

public class AppLockSettings {

    /**
     * The three onboarding flags read back as false until their setters store true. Nothing here
     * enforces an order between them.
     */
    private static final String KEY_INIT_APP_ENTER = "key_init_app_enter";
    private static final String KEY_INIT_APP_FINISH = "key_init_app_finish";
    private static final String KEY_INIT_PWD_FINISH = "key_init_pwd_finish";

    /**
     * Stored as a long and read back as 0 when nothing has been saved.
     */
    private static final String KEY_LAST_SCREEN_OFF_TIME = "key_last_screen_off_time";

    /**
     * 本地保存的被锁应用列表
     */
    private static final String KEY_LOCAL_LOCKED_APPS = "key_local_locked_apps";

    /**
     * 本地保存的即刻删除推荐应用列表
     */
    private static final String KEY_LOCAL_DEL_RECOMMEND_APPS = "key_local_del_recommend_apps";


    /**
     * 密码找回邮箱
     */
    private static final String KEY_RETRIEVE_EMAIL = "key_retrieve_email";

    /**
     * 意见反馈邮箱
     */
    private static final String KEY_FEEDBACK_EMAIL = "key_feedback_email";

    /**
     * 校验码
     */
    private static final String KEY_RETRIEVE_EMAIL_CODE = "key_retrieve_email_code";

    private static final String KEY_REPLACE_APP_ICON_ALIAS = "key_replace_app_icon_alias";                   // 应用锁图标伪装所需键值

    /**
     * This key has no default in this class: getLockTimeType takes its fallback from the caller,
     * so two callers can see different values before anything is stored.
     */
    private static final String KEY_LOCK_TIME_TYPE = "key_lock_time_type";

    private static final String KEY_HTTP_REQ_CACHE_TIME = "key_http_req_cache_time";                       // http请求缓存时间


    private static final String KEY_LAST_HTTP_REQ_TIME = "key_last_http_req_time";                          // 上次http请求时间

    private static final String KEY_SELFIE_SAVE_DATA = "key_selfie_save_data";                              // 拍照保存数据

    private static final String KEY_SHOW_HIDE_APP_ICON_TIPS = "key_show_hide_app_icon_tips";               // 是否显示过使用隐藏App图标提示


    private static final String KEY_SHOW_SELFIE_TIPS_DIALOG = "key_show_selfie_tips_dialog";               // 是否显示过拍照提示对话框


    private static final String KEY_HIDE_APP_LOCK_SWITCH = "key_hide_app_lock_switch";                     // 隐藏应用锁开关
    private static final String KEY_INTRUDER_SELFIE_SWITCH = "key_intruder_selfie_switch";                  // 入侵拍照开关
    private static final String KEY_THEME_SERVER_CONFIG = "key_theme_server_config";                        // 主题服务器配置


    private static final String KEY_APP_LOCK_GUIDE = "key_app_lock_guide";                                  // app锁向导


    /**
     * Kept only in memory, so it starts false in each new process and is lost when the process
     * ends, unlike the settings stored through PrefHelper.
     */
    private static boolean tempUnlocked = false;


    public static void setAppLockGuide(boolean isAppGuide) {
        PrefHelper.putBoolean(KEY_APP_LOCK_GUIDE, isAppGuide);
    }

    /**
     * The map is written back only through setLocalDelRecommendApps, which hands the whole map to
     * PrefHelper.putMap under the same key.
     */
    public static HashMap<String, String> getLocalDelRecommendApps() {
        return PrefHelper.getMap(KEY_LOCAL_DEL_RECOMMEND_APPS);
    }


    public static void setInitAppEnter(boolean initAppEnter) {
        PrefHelper.putBoolean(KEY_INIT_APP_ENTER, initAppEnter);
    }

    public static void setInitAppFinish(boolean initAppFinish) {
        PrefHelper.putBoolean(KEY_INIT_APP_FINISH, initAppFinish);
    }

    public static void setInitPwdFinish(boolean initPwdFinish) {
        PrefHelper.putBoolean(KEY_INIT_PWD_FINISH, initPwdFinish);
    }

    public static boolean isInitAppEnter() {
        return PrefHelper.getBoolean(KEY_INIT_APP_ENTER, false);
    }

    public static boolean isInitAppFinish() {
        return PrefHelper.getBoolean(KEY_INIT_APP_FINISH, false);
    }

    public static boolean isInitPwdFinish() {
        return PrefHelper.getBoolean(KEY_INIT_PWD_FINISH, false);
    }


    /**
     * Changes only the static field and nothing here clears it, so it stays set until a caller
     * passes false or the process restarts.
     */
    public static void setTempUnlocked(boolean unlock) {
        tempUnlocked = unlock;
    }

    public static long getLastScreenOffTime() {
        return PrefHelper.getLong(KEY_LAST_SCREEN_OFF_TIME, 0L);
    }


    /**
     * Paired with setLocalLockedApps, which stores a whole map under the same key, so updating the
     * stored list means writing back the full map rather than a single entry.
     */
    public static HashMap<String, String> getLocalLockedApps() {
        return PrefHelper.getMap(KEY_LOCAL_LOCKED_APPS);
    }

    /**
     * Returns an empty string until an alias is stored, so an empty result means no icon alias has
     * been set or an empty one was stored.
     */
    public static String getReplaceAppIconAlias() {
        return PrefHelper.getString(KEY_REPLACE_APP_ICON_ALIAS, "");
    }

    public static String getSelfieSaveData() {
        return PrefHelper.getString(KEY_SELFIE_SAVE_DATA, "");
    }

    /**
     * Reads false until setShowSelfieTipsDialog stores true, so with no stored value the dialog
     * counts as not yet shown.
     */
    public static boolean isShowSelfieTipsDialog() {
        return PrefHelper.getBoolean(KEY_SHOW_SELFIE_TIPS_DIALOG, false);
    }

    public static String getThemeServerConfig() {
        return PrefHelper.getString(KEY_THEME_SERVER_CONFIG, "");
    }

    /**
     * Returns 0 when nothing has been stored. setLastHttpReqTime overwrites it with any long and
     * does not check that the value increases.
     */
    public static long getLastHttpReqTime() {
        return PrefHelper.getLong(KEY_LAST_HTTP_REQ_TIME, 0L);
    }

    /**
     * Both retrieval-email values default to an empty string, and their setters store whatever
     * they are given, so an empty result can mean either unset or deliberately cleared.
     */
    public static String getRetrieveEmail() {
        return PrefHelper.getString(KEY_RETRIEVE_EMAIL, "");
    }

    public static String getRetrieveEmailCode() {
        return PrefHelper.getString(KEY_RETRIEVE_EMAIL_CODE, "");
    }

    public static boolean isShowHideAppIconTips() {
        return PrefHelper.getBoolean(KEY_SHOW_HIDE_APP_ICON_TIPS, false);
    }

    public static boolean isTempUnlocked() {
        return tempUnlocked;
    }

    public static boolean isAppLockGuide() {
        return PrefHelper.getBoolean(KEY_APP_LOCK_GUIDE, false);
    }

    public static void setLocalLockedApps(HashMap<String, String> localLockedApps) {
        PrefHelper.putMap(KEY_LOCAL_LOCKED_APPS, localLockedApps);
    }

    public static void setLockTimeType(int type) {
        PrefHelper.putInt(KEY_LOCK_TIME_TYPE, type);
    }


    /**
     * Read as 240 when unset. Once setHttpReqCacheTime has stored a value, that value replaces the
     * default.
     */
    public static int getHttpReqCacheTime() {
        return PrefHelper.getInt(KEY_HTTP_REQ_CACHE_TIME, 240);
    }


    public static boolean isHideAppLockSwitch() {
        return PrefHelper.getBoolean(KEY_HIDE_APP_LOCK_SWITCH, false);
    }

    public static void setIntruderSelfieSwitch(boolean selfieSwitch) {
        PrefHelper.putBoolean(KEY_INTRUDER_SELFIE_SWITCH, selfieSwitch);
    }

    public static void setShowSelfieTipsDialog(boolean show) {
        PrefHelper.putBoolean(KEY_SHOW_SELFIE_TIPS_DIALOG, show);
    }

    public static void setShowHideAppIconTips(boolean show) {
        PrefHelper.putBoolean(KEY_SHOW_HIDE_APP_ICON_TIPS, show);
    }

    /**
     * False by default, so the intruder photo stays off until setIntruderSelfieSwitch(true) is
     * called.
     */
    public static boolean isIntruderSelfieSwitch() {
        return PrefHelper.getBoolean(KEY_INTRUDER_SELFIE_SWITCH, false);
    }

    public static void setLocalDelRecommendApps(HashMap<String, String> delRecommendApps) {
        PrefHelper.putMap(KEY_LOCAL_DEL_RECOMMEND_APPS, delRecommendApps);
    }

    public static void setHideAppLockSwitch(boolean needHidePrivacyEntrance) {
        PrefHelper.putBoolean(KEY_HIDE_APP_LOCK_SWITCH, needHidePrivacyEntrance);
    }

    public static String getFeedbackEmail() {
        return PrefHelper.getString(KEY_FEEDBACK_EMAIL, "");
    }

    public static void setThemeServerConfig(String themeServerConfig) {
        PrefHelper.putString(KEY_THEME_SERVER_CONFIG, themeServerConfig);
    }

    public static void setRetrieveEmail(String email) {
        PrefHelper.putString(KEY_RETRIEVE_EMAIL, email);
    }

    public static void setRetrieveEmailCode(String email_code) {
        PrefHelper.putString(KEY_RETRIEVE_EMAIL_CODE, email_code);
    }


    /**
     * Returns defaultType only while no lock time type has been stored; after setLockTimeType
     * runs, the argument is ignored.
     */
    public static int getLockTimeType(int defaultType) {
        return PrefHelper.getInt(KEY_LOCK_TIME_TYPE, defaultType);
    }

    public static void setReplaceAppIconAlias(String replaceAppIconAlias) {
        PrefHelper.putString(KEY_REPLACE_APP_ICON_ALIAS, replaceAppIconAlias);
    }

    public static void setSelfieSaveData(String selfieSaveData) {
        PrefHelper.putString(KEY_SELFIE_SAVE_DATA, selfieSaveData);
    }

    public static void setFeedbackEmail(String email) {
        PrefHelper.putString(KEY_FEEDBACK_EMAIL, email);
    }


    public static void setHttpReqCacheTime(int time) {
        PrefHelper.putInt(KEY_HTTP_REQ_CACHE_TIME, time);
    }

    public static void setLastScreenOffTime(long time) {
        PrefHelper.putLong(KEY_LAST_SCREEN_OFF_TIME, time);
    }

    public static void setLastHttpReqTime(long time) {
        PrefHelper.putLong(KEY_LAST_HTTP_REQ_TIME, time);
    }

}
