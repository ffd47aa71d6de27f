package com.talrobex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small preference store. The last folder chosen for an action type is kept under the action
 * type itself, so {@link #getString(String, String)} with that key reads it too.
 */
public class DirNameCache {

    private static final String PREF_NAME = "dir_name_cache";

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDirName(String actionType, String dirName) {
        putString(actionType, dirName);
    }

    public static void save(String actionType, String dirName) {
        saveDirName(actionType, dirName);
    }

    public static String getDirName(String actionType, String defaultName) {
        return getString(actionType, defaultName);
    }

    public static String getSavedDirName(String actionType) {
        return getString(actionType);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
