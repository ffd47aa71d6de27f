/*
 * Per-scene ad settings are read from server JSON through Gson, or built by createDefault when
 * nothing is cached. The check methods combine these settings with state held elsewhere: the
 * install time, the last show time that AdConfigStore keeps under the scene id, and the count of
 * successful unlocks.
 */
package com.talrobex.privacy.ads;

import com.google.gson.annotations.SerializedName;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdConfig {

    @SerializedName("is_show")
    public boolean enabled;
    @SerializedName("show_interval_second")
    private long showIntervalSeconds;
    @SerializedName("new_user_avoid_time")
    public int newUserAvoidMinutes; // 新用户免展示时长(分钟)
    @SerializedName("show_interval")
    public int showIntervalMinutes; // 展示间隔(取模)
    @SerializedName("priority_v2")
    public List<PriorityItem> priorityList; // 广告的渠道和ID

    public static AdConfig createDefault(String id, AdConstants.AdType type) {

        AdConfig config = new AdConfig();
        // Scenes on the excluded list, such as the unlock native scene, start disabled, and every
        // other scene starts enabled.
        config.enabled = !AdConfigStore.isExcludedScene(id);
        config.priorityList = new ArrayList<>();
        PriorityItem item;
        // The type picks one fallback source: NATIVE gets 1009_a, OPEN_AD gets 1003_a, and INSERT
        // and BANNER both fall through to 1009, each with an empty ad id.
        switch (type) {
            case NATIVE:
                item = new PriorityItem("1009_a", "");
                break;
            case OPEN_AD:
                item = new PriorityItem("1003_a", "");
                break;
            default:
                item = new PriorityItem("1009", "");
                break;
        }
        config.priorityList.add(item);
        config.showIntervalMinutes = 0;
        config.newUserAvoidMinutes = 0;
        return config;
    }

    public boolean isNewUserAvoiding() {
        // With the default of 0 minutes the limit is 0 ms, so this is false once the clock is past
        // install time; with 30 minutes it stays true for the first 1,800,000 ms.
        return System.currentTimeMillis() - AppConstants.getInstallTime() < TimeUnit.MINUTES.toMillis(newUserAvoidMinutes);
    }

    public boolean isWithinShowInterval(String id) {
        long nowTime = System.currentTimeMillis();
        long lastShowTime = AdConfigStore.getLastAdShowTime(id);
        long intervalTime = TimeUnit.MINUTES.toMillis(showIntervalMinutes);
        Logger.debug("AdMgr", id + "上次展示时间：" + lastShowTime + " 时间差：" + (nowTime - lastShowTime)  + " 配置间隔时间：" + (intervalTime));
        // A scene never shown reads 0, so the gap is the whole current epoch time and the check is
        // false.
        return nowTime - lastShowTime < intervalTime;
    }

    public boolean isWithinSecondsInterval(String id) {
        // showIntervalSeconds is only filled from JSON, and left at 0 it gives a 0 ms limit, so a
        // non-negative gap returns false.
        return System.currentTimeMillis() - AdConfigStore.getLastAdShowTime(id) < TimeUnit.SECONDS.toMillis(
                this.showIntervalSeconds);
    }

    public boolean shouldShowAd() {
        if (showIntervalMinutes == 0) {
            return true;
        }
        // The field is used as a modulo here: with 2 the ad shows only when the unlock count is 0,
        // 3, 6 and so on.
        return PrivacySettings.getUnlockSucCount() % (showIntervalMinutes + 1) == 0;
    }

    public static class PriorityItem {

        @SerializedName("source")
        public String source;
        @SerializedName("ad_id")
        public String adId;

        public PriorityItem(String source, String id) {
            this.source = source;
            this.adId = id;
        }
    }
}
