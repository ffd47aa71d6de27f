/*
 * Keeps ad state in preferences: per-scene config JSON goes in the ads_config.cfg file, and show
 * times and source priorities go in PrefHelper's default store. Every key is the scene or ad id
 * plus a fixed prefix or suffix, so the same id must be used to write and read.
 */
package com.talrobex.privacy.ads;

import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.work.browser.GsonUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AdConfigStore {
    private static final String CONFIG_FILE_NAME = "ads_config.cfg";
    private static final String CONFIG_KEY_PREFIX = "key_ad_config_prefix_";

    private static ConcurrentHashMap<String, AdConfig> sLastShownScenes = new ConcurrentHashMap<>();

    /**
     * Filled once when the class loads; createDefault checks it so that such scenes start
     * disabled.
     */
    private static final ArrayList<String> sExcludedScenes = new ArrayList<>();

    static {
        sExcludedScenes.add(AdConstants.AdScene.sceneUnlockNative);
    }

    public static boolean isExcludedScene(String scene) {
        return sExcludedScenes.contains(scene);
    }

    public static void saveAdConfig(String ad, String data) {
        try {
            if (data != null) {
                // For the main insert scene the key is key_ad_config_prefix_ad_scene_main_insert.
                PrefHelper.putString(CONFIG_KEY_PREFIX + ad, data, CONFIG_FILE_NAME);
                Logger.debug("AdMgr", ad + "云控：" + data);
            } else {
                // Null data writes nothing, so any earlier config stays in place.
                Logger.info("AdMgr", "save ad data config is null", ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdConfig getAdConfig(String ad, AdConstants.AdType type) {
        String config = PrefHelper.getString(CONFIG_KEY_PREFIX + ad, "", CONFIG_FILE_NAME);
        // A missing or empty entry yields the built-in default for the given type.
        if (TextUtils.isEmpty(config)) {
            return AdConfig.createDefault(ad, type);
        }
        // Keys absent from the stored JSON leave their Java defaults, for example enabled false
        // and priorityList null.
        return GsonUtils.fromJson(config, AdConfig.class);
    }

    public static void setLastAdShowTime(String ad, long timestamp) {
        // Shares the _last_ad_show_suffix key with setAdShowTimestamp, so both write the value
        // that AdConfig's interval checks read.
        PrefHelper.putLong(ad + "_last_ad_show_suffix", timestamp);
    }

    public static long getLastAdShowTime(String ad) {
        return PrefHelper.getLong(ad + "_last_ad_show_suffix", 0L);
    }


    /**
     * Banner and open-ad times use their own suffixes, so those timers never touch the general
     * one.
     */
    public static void setLastBannerAdShowTime(String ad, long timestamp) {
        PrefHelper.putLong(ad + "_last_banner_ad_show_suffix", timestamp);
    }

    public static long getLastBannerAdShowTime(String scene) {
        return PrefHelper.getLong(scene + "_last_banner_ad_show_suffix", 0L);
    }


    public static void setLastOpenAdShowTime(String ad, long timestamp) {
        PrefHelper.putLong(ad + "_last_show_open_ad_suffix", timestamp);
    }

    public static long getLastOpenAdShowTime(String scene) {
        return PrefHelper.getLong(scene + "_last_show_open_ad_suffix", 0L);
    }


    public static void setAdShowTimestamp(String ad, long timestamp) {
        PrefHelper.putLong(ad + "_last_ad_show_suffix", timestamp);
    }

    public static long getAdShowTimestamp(String ad) {
        return PrefHelper.getLong(ad + "_last_ad_show_suffix", 0L);
    }

    public static void saveSourcePriority(String adId, String sourcePriority) {
        PrefHelper.putString(adId + "_source_priority_suffix", sourcePriority);
    }

    public static String getSourcePriority(String adId) {
        // Returns an empty string when no priority was saved.
        return PrefHelper.getString(adId + "_source_priority_suffix", "");
    }
}
