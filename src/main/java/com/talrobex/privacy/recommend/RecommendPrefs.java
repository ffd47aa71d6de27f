/*
 * Persists the recommend state. The server config as JSON, the last shown scene ID and the time a
 * round last completed live in the store named by TAG_PREFS. The per-scene function-closed and
 * guide-closed flags are written through PrefHelper calls that take no store name, under keys made
 * of the scene ID followed by a fixed suffix.
 */
package com.talrobex.privacy.recommend;

import androidx.annotation.Nullable;

import com.talrobex.privacy.bean.Recommend;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

public final class RecommendPrefs {
    private static final String TAG_PREFS = "recommend";

    public static void saveRecommend(Recommend recommend) {
        PrefHelper.putString("key_server_recommend_configs", GsonUtils.toJson(recommend), TAG_PREFS);
    }

    public static void saveRecommendJson(String json) {
        PrefHelper.putString("key_server_recommend_configs", json, TAG_PREFS);
    }

    @Nullable
    public static Recommend getRecommend() {
        // Parses the stored JSON on every call, so a config saved by saveRecommend or
        // saveRecommendJson shows up at the next read.
        return GsonUtils.fromJson(PrefHelper.getString("key_server_recommend_configs", "", TAG_PREFS), Recommend.class);
    }

    public static long getLastCompleteTime() {
        // A default of 0 makes the elapsed time since completion larger than any practical
        // interval until a round is first stamped.
        return PrefHelper.getLong("key_last_show_recommend_complete_time", 0L, TAG_PREFS);
    }

    public static void setLastCompleteTime(long time) {
        PrefHelper.putLong("key_last_show_recommend_complete_time", time, TAG_PREFS);
    }

    public static void setFunctionClosed(String key, boolean closed) {
        PrefHelper.putBoolean(key + "_key_user_close_recommend_function", closed);
    }

    public static void setGuideClosed(String key, boolean closed) {
        PrefHelper.putBoolean(key + "_key_user_close_recommend_guide", closed);
    }

    public static boolean isFunctionClosed(String id) {
        return PrefHelper.getBoolean(id + "_key_user_close_recommend_function", false);
    }

    public static boolean isFunctionClosedByUser(String id) {
        return PrefHelper.getBoolean(id + "_key_user_close_recommend_guide", false);
    }

    public static void setLastShowScene(String id) {
        PrefHelper.putString("key_last_show_recommend_scene", id, TAG_PREFS);
    }

    public static String getLastShowScene() {
        return PrefHelper.getString("key_last_show_recommend_scene", "", TAG_PREFS);
    }

    /**
     * Reads the three function-closed flags before clearing the TAG_PREFS store and writes them
     * back afterward, so those values survive the reset while the rest of that store is cleared.
     */
    public static void resetClosedStates() {
        boolean applyLockClosed = isFunctionClosed(RecommendManager.SceneIds.APP_LOCK);
        boolean privateMsgClosed = isFunctionClosed(RecommendManager.SceneIds.PRIVATE_MESSAGE);
        boolean disguiseClosed = isFunctionClosed(RecommendManager.SceneIds.DISGUISE);
        PrefHelper.clear(TAG_PREFS);
        setFunctionClosed(RecommendManager.SceneIds.APP_LOCK, applyLockClosed);
        setFunctionClosed(RecommendManager.SceneIds.PRIVATE_MESSAGE, privateMsgClosed);
        setFunctionClosed(RecommendManager.SceneIds.DISGUISE, disguiseClosed);
    }
}
