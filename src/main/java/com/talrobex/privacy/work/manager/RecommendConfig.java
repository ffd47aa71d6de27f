/*
 * Static accessors over one named preference file holding the recommendation settings. It stores
 * an ordered list of feature ids as a comma-joined string, a cycle interval, the index and time of
 * the last shown recommendation, and several on/off switches. Every switch defaults to true when
 * nothing is stored. setLastShowIndex also stamps the show time, so recording a shown item takes
 * one call.
 */
package com.talrobex.privacy.work.manager;

import android.text.TextUtils;

import com.talrobex.framework.utils.log.LogUtil;
import com.talrobex.privacy.util.pref.PrefHelper;

import java.util.ArrayList;

public class RecommendConfig {

    /**
     * Used when no list is stored; getRecommendList splits it into {"2","3","4","1","5"}.
     */
    private static final String DEFAULT_RECOMMEND_ORDER = "2,3,4,1,5";
    /**
     * 24 * 60 = 1440; the same value is also the default for the last show time.
     */
    private static final long DEFAULT_CYCLIC_INTERVAL = 24 * 60;


    /**
     * Every key below is read from and written to this preference file only.
     */
    private static final String PREF_NAME = "function_recommend_config";
    private static final String KEY_RECOMMEND_LIST = "key_recommend_list";   // 精准推荐列表
    private static final String KEY_CYCLIC_INTERVAL = "key_cyclic_interval";   // 循环间隔
    private static final String KEY_LAST_SHOW_TIME = "key_last_show_recommend_time"; // 精准推荐上次显示的时间
    private static final String KEY_LAST_SHOW_INDEX = "key_last_show_recommend_index";//精准推荐上次显示的index

    private static final String KEY_EXIT_RECOMMEND_ENABLE = "key_exit_recommend_enable"; // 退出推荐是否启用
    private static final String KEY_CARD_RECOMMEND_ENABLE = "key_card_recommend_enable"; // 主卡片推荐是否启用

    private static final String KEY_AUTO_OPTIMIZE_ENABLE = "key_recommend_auto_optimize_enable"; // 自动优化推荐是否启用
    private static final String KEY_APP_LOCK_ENABLE = "key_recommend_app_lock_enable"; // 应用锁推荐是否启用
    private static final String KEY_NOTIFICATION_CLEAN_ENABLE = "key_recommend_notification_clean_enable"; // 一键清除通知栏是否启用
    private static final String KEY_RESIDENT_NOTIFICATION_ENABLE = "key_recommend_resident_notification_enable"; // 常驻通知是否启用
    private static final String KEY_CHARGING_ENABLE = "key_recommend_charging_enable"; // 充电推荐是否启用


    /**
     * 获取精准推荐展示的index
     */
    public static int getLastShowIndex() {
        // -1 means nothing recorded yet; setLastShowIndex never stores a negative value, so -1 can
        // only come from this default.
        return PrefHelper.getInt(KEY_LAST_SHOW_INDEX, -1, PREF_NAME);
    }

    /**
     * 设置精准推荐当前展示的功能
     */
    public static void setLastShowIndex(int index) {
        // A negative index is ignored entirely, leaving both the stored index and the stored time
        // unchanged.
        if (index < 0) {
            return;
        }
        PrefHelper.putInt(KEY_LAST_SHOW_INDEX, index, PREF_NAME);
        // The time is written after the index, so a stored index is followed by a fresh time
        // stamp.
        setLastShowTime(System.currentTimeMillis());
    }

    /**
     * 获取精准推荐上次显示的时间
     */
    public static long getLastShowTime() {
        // With no stored time the default is DEFAULT_CYCLIC_INTERVAL, 1440, rather than zero.
        return PrefHelper.getLong(KEY_LAST_SHOW_TIME, DEFAULT_CYCLIC_INTERVAL, PREF_NAME);
    }

    /**
     * 设置精准推荐上次显示的时间
     */
    public static void setLastShowTime(long time) {
        PrefHelper.putLong(KEY_LAST_SHOW_TIME, time, PREF_NAME);
    }


    /**
     * 获取循环间隔
     */
    public static long getCyclicInterval() {
        // Returns 1440 until setCyclicInterval stores a value; no range is enforced on read or
        // write.
        return PrefHelper.getLong(KEY_CYCLIC_INTERVAL, DEFAULT_CYCLIC_INTERVAL, PREF_NAME);
    }

    public static void setCyclicInterval(long time) {
        PrefHelper.putLong(KEY_CYCLIC_INTERVAL, time, PREF_NAME);
    }


    /**
     * 获取精准推荐功能列表
     */
    public static String[] getRecommendList() {
        // A missing key gives the default order, while a stored empty string gives null. Empty
        // entries in the middle survive the split: "2,,3" gives {"2","","3"}, while trailing ones
        // are dropped: "2,3," gives {"2","3"}.
        String listStr = PrefHelper.getString(KEY_RECOMMEND_LIST, DEFAULT_RECOMMEND_ORDER, PREF_NAME);
        if (TextUtils.isEmpty(listStr)) {
            return null;
        }
        String[] list = listStr.split(",");
        if (list == null) {
            return null;
        }
        return list;
    }

    /**
     * A null array leaves storage unchanged. An empty array stores the empty string, which
     * getRecommendList then reports as null.
     */
    public static void setRecommendList(String[] array) {
        if (array == null) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            arrayList.add(array[i]);
        }
        // Joins in order with a comma between entries and none at the end: {"3","1"} is stored as
        // "3,1", and an entry that itself holds a comma is split apart on read.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayList.size(); i++) {
            stringBuffer.append(arrayList.get(i));
            if (i != arrayList.size() - 1) {
                stringBuffer.append(",");
            }
        }
        LogUtil.log("RecommendCondition", "setRecommendList " + stringBuffer);
        PrefHelper.putString(KEY_RECOMMEND_LIST, stringBuffer.toString(), PREF_NAME);
    }


    /**
     * 获取自动优化推荐是否启动
     */
    public static boolean isAutoOptimizeEnabled() {
        // Like every switch below, defaults to true when the key has never been written.
        return PrefHelper.getBoolean(KEY_AUTO_OPTIMIZE_ENABLE, true, PREF_NAME);
    }

    /**
     * 设置自动优化推荐是否启动
     */
    public static void setAutoOptimizeEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_AUTO_OPTIMIZE_ENABLE, enabled, PREF_NAME);
    }


    /**
     * app lock推荐是否启动
     */
    public static boolean isAppLockEnabled() {
        return PrefHelper.getBoolean(KEY_APP_LOCK_ENABLE, true, PREF_NAME);
    }

    /**
     * app lock推荐是否启动
     */
    public static void setAppLockEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_APP_LOCK_ENABLE, enabled, PREF_NAME);
    }


    /**
     * 通知栏清理推荐是否启动
     */
    public static boolean isNotificationCleanEnabled() {
        return PrefHelper.getBoolean(KEY_NOTIFICATION_CLEAN_ENABLE, true, PREF_NAME);
    }

    /**
     * 通知栏清理推荐是否启动
     */
    public static void setNotificationCleanEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_NOTIFICATION_CLEAN_ENABLE, enabled, PREF_NAME);
    }


    /**
     * 通知栏常驻是否启动
     */
    public static boolean isResidentNotificationEnabled() {
        return PrefHelper.getBoolean(KEY_RESIDENT_NOTIFICATION_ENABLE, true, PREF_NAME);
    }

    /**
     * 通知栏常驻是否启动
     */
    public static void setResidentNotificationEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_RESIDENT_NOTIFICATION_ENABLE, enabled, PREF_NAME);
    }


    /**
     * 充电是否启动
     */
    public static boolean isChargingEnabled() {
        return PrefHelper.getBoolean(KEY_CHARGING_ENABLE, true, PREF_NAME);
    }

    /**
     * 充电是否启动
     */
    public static void setChargingEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_CHARGING_ENABLE, enabled, PREF_NAME);
    }


    /**
     * 主卡片的推荐是否启动
     */
    public static boolean isCardRecommendEnabled() {
        return PrefHelper.getBoolean(KEY_CARD_RECOMMEND_ENABLE, true, PREF_NAME);
    }

    /**
     * 设置主卡片是否启动
     */
    public static void setCardRecommendEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_CARD_RECOMMEND_ENABLE, enabled, PREF_NAME);
    }


    /**
     * 退出推荐是否启动
     */
    public static boolean isExitRecommendEnabled() {
        return PrefHelper.getBoolean(KEY_EXIT_RECOMMEND_ENABLE, true, PREF_NAME);
    }

    /**
     * 设置退出推荐是否启动
     */
    public static void setExitRecommendEnabled(boolean enabled) {
        PrefHelper.putBoolean(KEY_EXIT_RECOMMEND_ENABLE, enabled, PREF_NAME);
    }
}
