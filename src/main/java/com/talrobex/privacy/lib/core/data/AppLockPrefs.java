/*
 * Reads and writes the lock settings in two private SharedPreferences files. The main file,
 * reached through AppLockManager's Context, holds the password type, both passwords and the
 * fingerprint, vibration, new-app and hidden-pattern flags, either one key at a time or all at
 * once through loadSetting and saveSetting. The second file holds only the on/off status, takes a
 * caller's Context and is fronted by a static in-memory copy. All writes use apply, so they return
 * before the disk write finishes.
 */
package com.talrobex.privacy.lib.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrobex.privacy.lib.lock.AppLockManager;

/**
 * 应用锁配置
 *
 */
public class AppLockPrefs {
    private static final String PREF_LOCK_CONFIG = "lock_config";
    private static final String PREF_INNER_CONFIG = "lock_inner_config";

    private static final String KEY_PWD_TYPE = "key_current_pwd_type";
    private static final String KEY_PATTERN_PWD = "key_pattern_pwd";
    private static final String KEY_NUMBER_PWD = "key_number_pwd";
    private static final String KEY_FINGERPRINT_OPEN = "key_is_open_fingerprint";
    private static final String KEY_VIBRATION = "key_vibration";
    private static final String KEY_REMIND_NEW_APP = "key_remind_new_app";
    private static final String KEY_INVISIBLE_PATTERNS = "key_invisible_patterns";
    private static final String KEY_VAULT_FINGERPRINT = "key_enable_fingereprint_vault";
    private static final String KEY_OTHER_APP_FINGERPRINT = "key_enable_fingereprint_other_app";

    private static final String KEY_OPEN_STATUS = "key_open_status";

    /**
     * Last status read or written in this process; 0 means the file has not been read yet.
     */
    private static int cachedOpenStatus;

    /**
     * Resolves the file on each call through AppLockManager, so that manager must already hold a
     * Context before any main-file method runs.
     */
    private static SharedPreferences getPrefs() {
        return AppLockManager.getInstance().getContext().getSharedPreferences(PREF_LOCK_CONFIG, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getInnerPrefs(Context context) {
        return context.getSharedPreferences(PREF_INNER_CONFIG, Context.MODE_PRIVATE);
    }

    public static int getPwdType() {
        return getPrefs().getInt(KEY_PWD_TYPE, 1);
    }

    public static String getNumberPwd() {
        return getPrefs().getString(KEY_NUMBER_PWD, "");
    }

    public static String getPatternPwd() {
        return getPrefs().getString(KEY_PATTERN_PWD, "");
    }

    public static boolean isFingerprintOpen() {
        return getPrefs().getBoolean(KEY_FINGERPRINT_OPEN, false);
    }

    public static boolean isVaultFingerprintOpen() {
        return getPrefs().getBoolean(KEY_VAULT_FINGERPRINT, false);
    }

    public static boolean isVibration() {
        return getPrefs().getBoolean(KEY_VIBRATION, true);
    }


    public static boolean isOtherAppFingerprintOpen() {
        return getPrefs().getBoolean(KEY_OTHER_APP_FINGERPRINT, false);
    }

    public static boolean isRemindNewApp() {
        return getPrefs().getBoolean(KEY_REMIND_NEW_APP, true);
    }

    /**
     * Builds a fresh AppLockSetting from the main file; each missing key gets the default written
     * beside it, so a first run yields empty passwords, fingerprint options off and vibration and
     * new-app reminders on. It never returns null.
     */
    public static AppLockSetting loadSetting() {
        AppLockSetting setting = new AppLockSetting();
        SharedPreferences preferences = getPrefs();
        setting.pwdType = preferences.getInt(KEY_PWD_TYPE, 2);
        setting.patternPwd = preferences.getString(KEY_PATTERN_PWD, "");
        setting.numberPwd = preferences.getString(KEY_NUMBER_PWD, "");
        setting.fingerprintOpen = preferences.getBoolean(KEY_FINGERPRINT_OPEN, false);
        setting.vaultFingerprint = preferences.getBoolean(KEY_VAULT_FINGERPRINT, false);
        setting.otherAppFingerprint = preferences.getBoolean(KEY_OTHER_APP_FINGERPRINT, false);
        setting.vibration = preferences.getBoolean(KEY_VIBRATION, true);
        setting.remindNewApp = preferences.getBoolean(KEY_REMIND_NEW_APP, true);
        setting.invisiblePatterns = preferences.getBoolean(KEY_INVISIBLE_PATTERNS, false);
        return setting;
    }

    /**
     * Writes every field through one editor and one apply, so the keys change together instead of
     * in nine separate commits; a null setting writes nothing.
     */
    public static void saveSetting(AppLockSetting setting) {
        if (setting == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(KEY_PWD_TYPE, setting.pwdType);
        editor.putString(KEY_PATTERN_PWD, setting.patternPwd);
        editor.putString(KEY_NUMBER_PWD, setting.numberPwd);
        editor.putBoolean(KEY_FINGERPRINT_OPEN, setting.fingerprintOpen);
        editor.putBoolean(KEY_VAULT_FINGERPRINT, setting.vaultFingerprint);
        editor.putBoolean(KEY_OTHER_APP_FINGERPRINT, setting.otherAppFingerprint);
        editor.putBoolean(KEY_VIBRATION, setting.vibration);
        editor.putBoolean(KEY_REMIND_NEW_APP, setting.remindNewApp);
        editor.putBoolean(KEY_INVISIBLE_PATTERNS, setting.invisiblePatterns);
        editor.apply();
    }

    /**
     * The single-key savers back AppLockDataManager's setters; each opens its own editor and
     * applies only that key.
     */
    public static void savePwdType(int type) {
        getPrefs().edit().putInt(KEY_PWD_TYPE, type).apply();
    }

    public static void savePatternPwd(String pattern) {
        getPrefs().edit().putString(KEY_PATTERN_PWD, pattern).apply();
    }

    public static void saveNumberPwd(String pwd) {
        getPrefs().edit().putString(KEY_NUMBER_PWD, pwd).apply();
    }

    public static void saveInvisiblePatterns(boolean open) {
        getPrefs().edit().putBoolean(KEY_INVISIBLE_PATTERNS, open).apply();
    }

    public static void saveVibration(boolean open) {
        getPrefs().edit().putBoolean(KEY_VIBRATION, open).apply();
    }

    public static void saveOtherAppFingerprint(boolean open) {
        getPrefs().edit().putBoolean(KEY_OTHER_APP_FINGERPRINT, open).apply();
    }

    public static void saveRemindNewApp(boolean open) {
        getPrefs().edit().putBoolean(KEY_REMIND_NEW_APP, open).apply();
    }

    public static void saveVaultFingerprint(boolean open) {
        getPrefs().edit().putBoolean(KEY_VAULT_FINGERPRINT, open).apply();
    }

    public static void saveFingerprintOpen(boolean open) {
        getPrefs().edit().putBoolean(KEY_FINGERPRINT_OPEN, open).apply();
    }

    /**
     * 获取锁的开关状态，-1 关闭，1开启
     */
    public static int getOpenStatus(Context context) {
        // Only the first call, or any call after a status of 0 was set, reads the file, and a
        // missing key gives -1, off. Later calls return the cached value and ignore the Context.
        if (cachedOpenStatus == 0) {
            cachedOpenStatus = getInnerPrefs(context).getInt(KEY_OPEN_STATUS, -1);
        }
        return cachedOpenStatus;
    }

    /**
     * The cache is updated before the asynchronous apply, so a getOpenStatus right after sees the
     * new value even if the disk write has not finished.
     */
    public static void setOpenStatus(int status, Context context) {
        cachedOpenStatus = status;
        getInnerPrefs(context).edit().putInt(KEY_OPEN_STATUS, status).apply();
    }
}
