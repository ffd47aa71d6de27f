/*
 * Provides static accessors for download preferences stored through PrefHelper under fixed keys:
 * the maximum task count, Wi-Fi-only downloading, a first-start flag and whether to show
 * notifications. Each getter supplies its own default when no value has been stored.
 */
package com.talrobex.privacy.download.settings;

import com.talrobex.privacy.util.pref.PrefHelper;

public final class DownloadSettings {

    private static final String KEY_MAX_DOWNLOAD_TASK = "key_max_download_task";
    private static final String KEY_DOWNLOAD_ONLY_WIFI = "key_download_only_wifi";
    private static final String KEY_FIRST_START_DOWNLOAD_TASK = "key_first_start_download_task";
    private static final String KEY_DOWNLOAD_SHOW_NOTIFICATION = "key_download_show_notification";


    /**
     * No range check is done here; ChangeDownloadTaskDialog only ever writes values from 1 to 4.
     */
    public static void setMaxDownloadTask(int max) {
        PrefHelper.putInt(KEY_MAX_DOWNLOAD_TASK, max);
    }

    public static int getMaxDownloadTask() {
        // The default of 2 makes ChangeDownloadTaskDialog preselect its second button on a fresh
        // install.
        return PrefHelper.getInt(KEY_MAX_DOWNLOAD_TASK, 2);
    }

    public static boolean isDownloadOnlyWifi() {
        return PrefHelper.getBoolean(KEY_DOWNLOAD_ONLY_WIFI, false);
    }

    public static void setOnlyWifi(boolean onlyWifi) {
        PrefHelper.putBoolean(KEY_DOWNLOAD_ONLY_WIFI, onlyWifi);
    }


    public static boolean isFirstStartDownloadTask() {
        // Reads true until setFirstStartDownloadTask(false) has been stored.
        return PrefHelper.getBoolean(KEY_FIRST_START_DOWNLOAD_TASK, true);
    }

    public static void setFirstStartDownloadTask(boolean first) {
        PrefHelper.putBoolean(KEY_FIRST_START_DOWNLOAD_TASK, first);
    }

    public static void setShowNotification(boolean show) {
        PrefHelper.putBoolean(KEY_DOWNLOAD_SHOW_NOTIFICATION, show);
    }

    public static boolean isShowNotification() {
        return PrefHelper.getBoolean(KEY_DOWNLOAD_SHOW_NOTIFICATION, false);
    }


}
