/*
 * Stores notification-feature settings as typed key/value pairs in one preferences file and offers
 * a static getter and setter for each setting. Each of these goes through the generic
 * getConfig/setConfig methods for its type. In the main process, as reported by DebugUtils, those
 * methods use SharedPreferences directly; elsewhere they call the nested content provider through
 * the app's ContentResolver. The provider answers reads through insert, returning the value
 * appended to its content URI, and performs writes through update. Some setters chain two writes,
 * such as storing a show list and then raising its dirty flag.
 */
package com.talrobex.privacy.work.manager;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.util.pref.PrefHelper;

public class NotificationServiceConfigManager {
    /**
     * Name of the preferences file behind every accessor in the outer class; the provider's insert
     * path also reads this file, whatever file name the caller sent.
     */
    private static final String configFileName = "notification_config";

    /**
     * Each constant is the stored key for one setting; changing a string leaves values saved under
     * the old key unreachable, and getters then return their defaults.
     */
    private static final String cleanEnabledKey = "notification_clean_enabled";
    private static final String systemAppPrivateMsgManuallyKey = "notification_systemapp_private_msg_enabled_manually";
    public static final String hideAppPrivateMsgManuallyKey = "notification_hideapp_private_msg_enable_manually";
    public static final String privateMsgAutomaticKey = "notification_private_msg_enable_automatic";
    private static final String firstInstallTimeKey = "cm_first_install_time";

    private static final String notificationEnabledKey = "notification_enable";

    private static final String systemAppShowListKey = "notification_syste_app_show_list";
    private static final String hideAppShowListKey = "notification_hide_app_show_list";
    private static final String cleanConfigDirtyKey = "notification_clean_config_dirty";
    private static final String cleanHideAppDirtyKey = "notification_clean_hide_app_dirty";
    private static final String operateEnabledKey = "notification_is_operate_enable";
    private static final String firstInstallVersionKey = "first_install_version_and_start_time";

    public static final String rcmdIgnoreTimesKey = "rcmd_avoid_notification_ignore_times";
    public static final String lastRcmdPopupTimeKey = "last_rcmd_popup_window_time";
    private static final String disturbLastTimeKey = "disturb_notification_last_time";
    public static final String mainToolsNotificationCountsKey = "main_tools_notification_counts";
    public static final String permissionGuideCleanShowTimeKey = "permission_guide_notification_clean_show_time";
    public static final String permissionGuideCleanTimesKey = "permission_guide_clean_times";
    public static final String permissionGuideCleanClickKey = "permission_guide_notification_clean_click";

    private static final String cleanActiveFromKey = "notification_clean_active_from";
    public static final String interceptorFirstGuideKey = "notification_intercepter_first_guide_flag";
    public static final String privateMsgEnableKey = "notification_private_msg_enable";

    public static void setCleanActiveFrom(int from) {
        setConfigInt(cleanActiveFromKey, from);
    }

    public static void setInterceptorFirstGuide(boolean isFirst) {
        setConfigBoolean(interceptorFirstGuideKey, isFirst);
    }


    public static void setPermissionGuideCleanShowTime(long showTime) {
        setConfigLong(permissionGuideCleanShowTimeKey, showTime);
    }


    public static void setPermissionGuideCleanTimes(int times) {
        setConfigInt(permissionGuideCleanTimesKey, times);
    }


    public static void setPrivateMsgEnable(boolean isEnable) {
        setConfigBoolean(privateMsgEnableKey, isEnable);
    }

    public static long getLastRcmdPopupTime() {
        return getConfigLong(lastRcmdPopupTimeKey, 0);
    }


    public static boolean isInterceptorFirstGuide() {
        return getConfigBoolean(interceptorFirstGuideKey, false);
    }

    /**
     * Returns 3 when nothing has been stored yet, not 0 like the other int getters here.
     */
    public static int getCleanActiveFrom() {
        return getConfigInt(cleanActiveFromKey, 3);
    }


    public static boolean isCleanEnabled() {
        NotificationHelper.isListenerEnabledInSystem();
        // The result comes only from the stored flag, so it stays false until setCleanEnabled or
        // setCleanEnabledAndManual has written it.
        return getConfigBoolean(cleanEnabledKey, false);
    }



    public static int getCleanHideAppDirty() {
        return getConfigInt(cleanHideAppDirtyKey, 0);
    }

    public static String getHideAppShowList() {
        return getConfigString(hideAppShowListKey, "");
    }

    public static boolean isPrivateMsgEnable() {
        // Unlike the other flag getters in this class, this one defaults to true when the key is
        // absent.
        return getConfigBoolean(privateMsgEnableKey, true);
    }

    public static int getCleanConfigDirty() {
        return getConfigInt(cleanConfigDirtyKey, 0);
    }


    public static String getSystemAppShowList() {
        return getConfigString(systemAppShowListKey, "");
    }


    public static boolean isSystemAppPrivateMsgEnabledManually() {
        return getConfigBoolean(systemAppPrivateMsgManuallyKey, false);
    }


    public static int getPermissionGuideCleanTimes() {
        return getConfigInt(permissionGuideCleanTimesKey, 0);
    }


    public static boolean isPermissionGuideCleanClick() {
        return getConfigBoolean(permissionGuideCleanClickKey, false);
    }


    public static long getPermissionGuideCleanShowTime() {
        return getConfigLong(permissionGuideCleanShowTimeKey, 0);
    }



    public static boolean isPrivateMsgEnableAutomatic() {
        return getConfigBoolean(privateMsgAutomaticKey, false);
    }


    public static int getRcmdIgnoreTimes() {
        return getConfigInt(rcmdIgnoreTimesKey, 0);
    }


    public static boolean isOperateEnable() {
        return getConfigBoolean(operateEnabledKey, false);
    }


    public static void setDisturbLastTime(long time) {
        setConfigLong(disturbLastTimeKey, time);
    }


    public static void setLastRcmdPopupTime(long time) {
        setConfigLong(lastRcmdPopupTimeKey, time);
    }



    /**
     * Falls back to the current clock whenever no usable start time is stored, so the result is
     * never 0.
     */
    public static long getInstallStartTime() {
        long time = System.currentTimeMillis();
        String start = getFirstInstallVersionAndStartTime();
        // TextUtils.isEmpty covers both null, the default of the stored string, and an empty
        // string.
        if (!TextUtils.isEmpty(start)) {
            try {
                // stored as "<version>-<start time>"
                time = Long.parseLong(start.split("-")[1]);
            } catch (Exception e) {
                // Reached when the stored text has no dash (index 1 is out of bounds) or the part
                // after it is not a number. Only the piece between the first and second dash is
                // parsed, so "3-1000" yields 1000.
                time = System.currentTimeMillis();
            }
        }
        return time;
    }




    /**
     * Marks the system-app setting as manually chosen on every call, whether enabled is true or
     * false.
     */
    public static void setCleanEnabledAndManual(boolean enabled) {
        setCleanEnabled(enabled);
        setSystemAppPrivateMsgEnabledManually(true);
    }



    public static long getDisturbLastTime() {
        return getConfigLong(disturbLastTimeKey, 0);
    }



    public static void setSystemAppPrivateMsgEnabledManually(boolean enable) {
        setConfigBoolean(systemAppPrivateMsgManuallyKey, enable);
    }


    public static void setPermissionGuideCleanClick(boolean click) {
        setConfigBoolean(permissionGuideCleanClickKey, click);
    }


    public static void setPrivateMsgEnableAutomatic(boolean privateMsgEnable) {
        setConfigBoolean(privateMsgAutomaticKey, privateMsgEnable);
    }


    public static void setFirstInstallVersionAndStartTime(String startTime) {
        setConfigString(firstInstallVersionKey, startTime);
    }

    public static String getFirstInstallVersionAndStartTime() {
        // Defaults to null rather than "". In other processes, a null value makes the provider's
        // insert return null, which getStringFromProvider turns back into this null default.
        return getConfigString(firstInstallVersionKey, null);
    }


    public static void setRcmdIgnoreTimes(int times) {
        setConfigInt(rcmdIgnoreTimesKey, times);
    }



    public static long getFirstInstallTime() {
        return getConfigLong(firstInstallTimeKey, 0);
    }

    /**
     * Takes an int, so the flag is stored as 0 or 1 rather than as a boolean. The getter returns 0
     * when the key is unset.
     */
    public static void setCleanHideAppDirty(int isDirty) {
        setConfigInt(cleanHideAppDirtyKey, isDirty);
    }

    public static boolean isHideAppPrivateMsgEnabledManually() {
        return getConfigBoolean(hideAppPrivateMsgManuallyKey, false);
    }

    public static void setHideAppPrivateMsgEnabledManually(boolean enable) {
        setConfigBoolean(hideAppPrivateMsgManuallyKey, enable);
    }

    public static void setHideAppShowList(String showlist) {
        // The list is written before the dirty flag is raised, so a reader that sees the flag at 1
        // can already load the new list. Both writes use apply.
        setConfigString(hideAppShowListKey, showlist);
        setCleanHideAppDirty(1);
    }

    // Reads the preferences directly in the main process, otherwise through the provider.
    public static int getConfigInt(String key, int defVal) {
        // Starts from defVal so the default is returned unchanged when the key is missing in
        // either branch.
        int val = defVal;
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            val = sp.getInt(key, defVal);
        } else {
            // The provider read returns defVal on any resolver failure instead of throwing.
            val = NotificationSPContentProvider.getIntFromProvider(key, defVal, configFileName);
        }
        return val;
    }

    /**
     * Same routing as the getters: a direct write in the main process, otherwise a call to the
     * provider's update.
     */
    public static void setConfigBoolean(String key, boolean val) {
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, val);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this call sees the new value.
            editor.apply();
        } else {
            // A failed provider write only prints a stack trace; the caller gets no signal and the
            // value is lost.
            NotificationSPContentProvider.setBooleanInProvider(key, val, configFileName);
        }
    }

    public static void setCleanConfigDirty(int isDirty) {
        // Dirty flags use int values; the show-list setters pass 1.
        setConfigInt(cleanConfigDirtyKey, isDirty);
    }

    public static long getConfigLong(String key, long defVal) {
        long val = defVal;
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            val = sp.getLong(key, defVal);
        } else {
            val = NotificationSPContentProvider.getLongFromProvider(key, defVal, configFileName);
        }
        return val;
    }


    public static void setSystemAppShowList(String showlist) {
        // Mirrors setHideAppShowList: the list is stored first, then the clean-config dirty flag
        // is set to 1.
        setConfigString(systemAppShowListKey, showlist);
        setCleanConfigDirty(1);
    }
    public static void setCleanEnabled(boolean enable) {
        setConfigBoolean(cleanEnabledKey, enable);
    }

    public static boolean getConfigBoolean(String key, boolean defVal) {
        boolean val = defVal;
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            val = sp.getBoolean(key, defVal);
        } else {
            val = NotificationSPContentProvider.getBooleanFromProvider(key, defVal, configFileName);
        }
        return val;
    }

    public static void setConfigFloat(String key, float val) {
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, val);
            editor.apply();
        } else {
            NotificationSPContentProvider.setFloatInProvider(key, val, configFileName);
        }
    }

    /**
     * Can return null when the caller passes null as the default, as
     * getFirstInstallVersionAndStartTime does.
     */
    public static String getConfigString(String key, String defVal) {
        String val = defVal;
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            val = sp.getString(key, defVal);
        } else {
            val = NotificationSPContentProvider.getStringFromProvider(key, defVal, configFileName);
        }

        return val;
    }

    public static void setConfigInt(String key, int val) {
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, val);
            editor.apply();
        } else {
            NotificationSPContentProvider.setIntInProvider(key, val, configFileName);
        }
    }

    public static float getConfigFloat(String key, float defVal) {
        float val = defVal;
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            val = sp.getFloat(key, defVal);
        } else {
            val = NotificationSPContentProvider.getFloatFromProvider(key, defVal, configFileName);
        }
        return val;
    }


    /**
     * The boxed Long is unboxed by putLong and setLongInProvider; callers pass primitive longs
     * that autobox.
     */
    public static void setConfigLong(String key, Long val) {
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, val);
            editor.apply();
        } else {
            NotificationSPContentProvider.setLongInProvider(key, val, configFileName);
        }
    }

    public static void setConfigString(String key, String val) {
        if (DebugUtils.isMainProcess()) {
            SharedPreferences sp = PrefHelper.getPreferences(configFileName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, val);
            editor.apply();
        } else {
            NotificationSPContentProvider.setStringInProvider(key, val, configFileName);
        }
    }

    /**
     * Bridges preference reads and writes across processes. Each static helper packs the type
     * code, key, value or default, and file name into ContentValues and calls insert for a read or
     * update for a write.
     */
    public static class NotificationSPContentProvider extends ContentProvider {
        /**
         * The resolver reaches this class only if this authority matches the one the provider is
         * registered under.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.talrobex.privacy.notification.NotificationSPContentProvider");
        /**
         * Tags that tell insert and update which typed preference call to use; each helper sends
         * the tag that matches its own value type.
         */
        private static final int TYPE_BOOLEAN = 1;
        private static final int TYPE_INT = 2;
        private static final int TYPE_LONG = 3;
        private static final int TYPE_STRING = 4;
        private static final int TYPE_FLOAT = 5;

        /**
         * Length of the content URI plus one for the "/" that insert places before the value. The
         * text from this index on is the encoded value, for example "42" out of
         * "<CONTENT_URI>/42".
         */
        private static final int URI_PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;

        /**
         * Column names shared by the helpers that build ContentValues and the insert and update
         * methods that read them.
         */
        private static String typeColumn = "type";
        private static String keyColumn = "key";
        private static String valueColumn = "value";
        private static String fileNameColumn = "file_name";

        private static ContentResolver getResolver() {
            // Uses the application context, so the helpers need no caller-supplied context.
            return AppContext.getContext().getContentResolver();
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up here; insert and update open the preferences on each call.
            return true;
        }

        @Nullable
        @Override
        public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
            // Queries are not served; reads go through insert instead.
            return null;
        }

        @Nullable
        @Override
        public String getType(@NonNull Uri uri) {
            return null;
        }

        // Reads a value; the result is returned as the last path segment of the uri.
        @Nullable
        @Override
        public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
            // Reads the type tag first to choose the getter. The value column holds the caller's
            // default, not a value to store.
            int type = values.getAsInteger(typeColumn);
            String result = "";


            if (type == TYPE_BOOLEAN) {
                // String concatenation turns the result into text such as "true" or "false", which
                // getBooleanFromProvider parses back.
                result += getConfigBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
            } else if (type == TYPE_STRING) {
                String value = getConfigString(values.getAsString(keyColumn), values.getAsString(valueColumn));
                // A null string cannot be carried in the URI, so a null Uri is returned and the
                // caller falls back to its own default.
                if (value == null) return null;
                result += value;
            } else if (type == TYPE_INT) {
                result += getConfigInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
            } else if (type == TYPE_LONG) {
                result += getConfigLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
            } else if (type == TYPE_FLOAT) {
                result += getConfigFloat(values.getAsString(keyColumn), values.getAsFloat(valueColumn));
            }

            // For an int read of 7 this returns "<CONTENT_URI>/7". An unknown type code leaves
            // result empty and returns the URI with a trailing "/" only.
            return Uri.parse(CONTENT_URI.toString() + "/" + result);
        }

        @Override
        public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
            // Unlike insert, this writes into whichever preferences file the file_name column
            // names.
            int type = values.getAsInteger(typeColumn);
            SharedPreferences sharedpreference = PrefHelper.getPreferences(values.getAsString(fileNameColumn));
            SharedPreferences.Editor editor = sharedpreference.edit();


            if (type == TYPE_BOOLEAN) {
                editor.putBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
                editor.apply();
            } else if (type == TYPE_STRING) {
                editor.putString(values.getAsString(keyColumn), values.getAsString(valueColumn));
                editor.apply();
            } else if (type == TYPE_INT) {
                editor.putInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
                editor.apply();
            } else if (type == TYPE_LONG) {
                editor.putLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
                editor.apply();
            } else if (type == TYPE_FLOAT) {
                editor.putFloat(values.getAsString(keyColumn), values.getAsFloat(valueColumn));
                editor.apply();
            }
            // Returns 1 even when the type code matched no branch and nothing was written.
            return 1;
        }

        /**
         * Returns defaultValue when the resolver is missing, the call throws, or insert returns
         * null for a missing string.
         */
        public static String getStringFromProvider(String key, String defaultValue, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_STRING);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, defaultValue);
            contentValues.put(fileNameColumn, fileName);
            Uri uri;
            try {
                // The only helper that checks for a null resolver before calling it; the others
                // rely on their catch blocks.
                if (getResolver() == null) {
                    return defaultValue;
                }
                uri = getResolver().insert(CONTENT_URI, contentValues);
            } catch (Exception e) {
                return defaultValue;
            }

            if (uri == null) return defaultValue;
            // Strips the prefix to recover the stored text; an empty stored string comes back as
            // "".
            return String.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }

        /**
         * Each setter helper builds the same four columns and calls update; exceptions are printed
         * and swallowed.
         */
        public static void setStringInProvider(String key, String value, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_STRING);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, value);
            contentValues.put(fileNameColumn, fileName);
            try {
                getResolver().update(CONTENT_URI, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public static boolean getBooleanFromProvider(String key, boolean defaultValue, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_BOOLEAN);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, defaultValue);
            contentValues.put(fileNameColumn, fileName);
            Uri uri;
            try {
                uri = getResolver().insert(CONTENT_URI, contentValues);
            } catch (Throwable e) {
                return defaultValue;
            }

            if (uri == null) return defaultValue;
            // Boolean.valueOf returns true only for the text "true" (ignoring case), so any other
            // tail reads as false.
            return Boolean.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }

        public static void setBooleanInProvider(String key, boolean value, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_BOOLEAN);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, value);
            contentValues.put(fileNameColumn, fileName);
            try {
                getResolver().update(CONTENT_URI, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        public static void setIntInProvider(String key, int value, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_INT);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, value);
            contentValues.put(fileNameColumn, fileName);
            try {
                getResolver().update(CONTENT_URI, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static int getIntFromProvider(String key, int defaultValue, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_INT);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, defaultValue);
            contentValues.put(fileNameColumn, fileName);
            Uri uri;
            try {
                uri = getResolver().insert(CONTENT_URI, contentValues);
            } catch (Exception e) {
                return defaultValue;
            }

            if (uri == null) return defaultValue;
            // Parses the tail as a decimal int; for a stored 12 the URI ends in "/12" and this
            // returns 12.
            return Integer.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }

        public static void setLongInProvider(String key, long value, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_LONG);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, value);
            contentValues.put(fileNameColumn, fileName);
            try {
                getResolver().update(CONTENT_URI, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static long getLongFromProvider(String key, long defaultValue, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_LONG);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, defaultValue);
            contentValues.put(fileNameColumn, fileName);
            Uri uri;
            try {
                uri = getResolver().insert(CONTENT_URI, contentValues);

            } catch (Exception e) {
                return defaultValue;
            }

            if (uri == null) return defaultValue;

            String uriValue = uri.toString();
            if (TextUtils.isEmpty(uriValue)) return defaultValue;
            // A URI no longer than the prefix carries no value, for example the bare
            // "<CONTENT_URI>/" produced by an unmatched type code, so the default is returned
            // instead of parsing empty text.
            if (uriValue.length() <= URI_PREFIX_LENGTH) return defaultValue;


            return Long.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }


        public static void setFloatInProvider(String key, float value, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_FLOAT);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, value);
            contentValues.put(fileNameColumn, fileName);
            try {
                getResolver().update(CONTENT_URI, contentValues, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        public static float getFloatFromProvider(String key, float defaultValue, String fileName) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(typeColumn, TYPE_FLOAT);
            contentValues.put(keyColumn, key);
            contentValues.put(valueColumn, defaultValue);
            contentValues.put(fileNameColumn, fileName);
            Uri uri;
            try {
                uri = getResolver().insert(CONTENT_URI, contentValues);

            } catch (Exception e) {
                return defaultValue;
            }

            if (uri == null) return defaultValue;

            String uriValue = uri.toString();
            if (TextUtils.isEmpty(uriValue)) return defaultValue;
            // The same guard as the long read: an empty tail returns the default before any
            // parsing.
            if (uriValue.length() <= URI_PREFIX_LENGTH) return defaultValue;


            // Float.valueOf parses the text produced by float concatenation in insert, so a stored
            // 0.5f travels as "0.5" and comes back as 0.5f.
            return Float.valueOf(uri.toString().substring(URI_PREFIX_LENGTH));
        }
    }
}
