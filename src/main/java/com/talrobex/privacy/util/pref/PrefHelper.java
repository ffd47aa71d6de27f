package com.talrobex.privacy.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talrobex.framework.utils.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * SharedPreferences access: the app's own file unless a file name is given; the *Default* calls
 * use the default preferences.
 */
public class PrefHelper {
    private static final String PREF_NAME = "privacy_space_prefs";
    private static final String KEY_FILE_DELETE_TIME = "file_delete_time_";

    public static SharedPreferences getPreferences(String name) {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getPreferences(PREF_NAME);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def, String file) {
        return getPreferences(file).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, String file) {
        getPreferences(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static int getInt(String key, int def, String file) {
        return getPreferences(file).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value, String file) {
        getPreferences(file).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static long getLong(String key, long def, String file) {
        return getPreferences(file).getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putLong(String key, long value, String file) {
        getPreferences(file).edit().putLong(key, value).apply();
    }

    public static float getFloat(String key, float def) {
        return prefs().getFloat(key, def);
    }

    public static float getFloat(String key, float def, String file) {
        return getPreferences(file).getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putFloat(String key, float value, String file) {
        getPreferences(file).edit().putFloat(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String getString(String key, String def, String file) {
        return getPreferences(file).getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(String key, String value, String file) {
        getPreferences(file).edit().putString(key, value).apply();
    }

    public static String getDefaultString(String key, String def) {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get()).getString(key, def);
    }

    public static void putDefaultString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit().putString(key, value).apply();
    }

    /**
     * The map is kept as one JSON object string.
     */
    public static void putMap(String key, HashMap<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            if (map != null) {
                for (String k : map.keySet()) {
                    json.put(k, map.get(k));
                }
            }
        } catch (JSONException ignored) {
        }
        putString(key, json.toString());
    }

    public static HashMap<String, String> getMap(String key) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(getString(key, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, json.optString(k));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    public static void saveFileDeleteTime(String path, long time) {
        putLong(KEY_FILE_DELETE_TIME + path, time);
    }

    public static void clear(String file) {
        getPreferences(file).edit().clear().apply();
    }
}
