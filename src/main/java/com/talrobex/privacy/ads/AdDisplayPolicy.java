/*
 * Decides, per ad format and scene, whether an ad may be shown now, running a fixed chain of
 * checks that returns false at the first one that fails. Every public can-show method starts with
 * the VIP purchase check, then reads a per-scene AdConfig from AdConfigStore for the cloud switch
 * and new-user avoidance. Most then compare the elapsed time since the last show against a
 * configured interval. Inserts also pass a global cooldown shared by all scenes, and the
 * unlock-page native ad adds an attribution gate. skipNativeByCount advances a persisted counter
 * whenever an interval count is configured.
 */
package com.talrobex.privacy.ads;

import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.subscription.PayManager;
import com.talrobex.privacy.util.stats.ReportTask;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.concurrent.TimeUnit;

/**
 * 广告展示策略类
 * 统一管理所有广告类型的展示条件判断逻辑
 */
public class AdDisplayPolicy {

    private static final String TAG = "AdMgr";

    /**
     * 全局插屏广告最小间隔检查
     */
    private static boolean isGlobalInsertCooldownPassed() {
        // The comparison is strict, so exactly the interval elapsed still counts as cooling down;
        // with 30 minutes configured, an insert 29 minutes ago blocks every scene.
        return System.currentTimeMillis() - PrivacySettings.getLastInsertAdTime()
                > TimeUnit.MINUTES.toMillis(PrivacySettings.getInsertAdIntervalTime(0));
    }


    /**
     * 检查Banner广告是否可以展示
     */
    public static boolean canShowBanner() {
        // 1. VIP检查
        if (PayManager.getInstance().isVipPurchased()) {
            Logger.log(TAG, "已购买VIP，不展示Banner广告");
            return false;
        }

        // Banners always use this one scene, so a single stored timestamp throttles them.
        String scene = AdConstants.AdScene.sceneMsgBoxBanner;
        AdConfig adConfig = AdConfigStore.getAdConfig(scene, AdConstants.AdType.BANNER);

        // 2. 云控开关检查
        if (!adConfig.enabled) {
            return false;
        }

        // 3. 新用户检查
        if (adConfig.isNewUserAvoiding()) {
            return false;
        }

        // 4. 时间间隔检查
        long currentTime = System.currentTimeMillis();
        long lastShowTime = AdConfigStore.getLastBannerAdShowTime(scene);
        long intervalMillis = TimeUnit.MINUTES.toMillis(adConfig.showIntervalMinutes);

        long timeDiff = currentTime - lastShowTime;
        // Example: a 5-minute interval gives 300,000 ms; a banner shown 200,000 ms ago is blocked
        // and one shown 300,000 ms ago passes.
        if (timeDiff < intervalMillis) {
            logScene(scene, "自身广告时间屏蔽, 上次展示时间：" + lastShowTime
                    + " 时间差：" + timeDiff + " 配置间隔时间：" + intervalMillis);
            return false;
        }

        return true;
    }

    /**
     * 检查开屏广告是否可以展示
     */
    public static boolean canShowOpenAd(String scene) {
        // 1. VIP检查
        if (PayManager.getInstance().isVipPurchased()) {
            Logger.log(TAG, "已购买VIP，不展示开屏广告");
            return false;
        }

        AdConfig adConfig = AdConfigStore.getAdConfig(scene, AdConstants.AdType.OPEN_AD);

        if (!adConfig.enabled) {
            logScene(scene, "云控开关，不展示开屏广告");
            return false;
        }

        if (adConfig.isNewUserAvoiding()) {
            logScene(scene, "新用户屏蔽开屏广告");
            return false;
        }

        long lastOpenAdShowTime = AdConfigStore.getLastOpenAdShowTime(scene);
        // Here the configured value is converted as seconds, so a value of 30 blocks for 30,000
        // ms.
        if (System.currentTimeMillis() - lastOpenAdShowTime < TimeUnit.SECONDS.toMillis(adConfig.showIntervalMinutes)) {
            logScene(scene, "自身广告时间屏蔽开屏广告");
            return false;
        }

        return true;
    }

    /**
     * 检查是否需要跳过原生广告（基于显示次数）
     */
    public static boolean skipNativeByCount() {
        // 获取解锁页原生广告间隔次数
        int nativeUnlockNativeShowCountH = PrivacySettings.getUnlockNativeIntervalCount();
        // Zero disables count-based skipping, and the counter is not advanced in that case.
        if (nativeUnlockNativeShowCountH == 0) {
            return false;
        }

        // 检查显示次数是否可以展示原生广告
        int currentCount = PrivacySettings.getUnlockNativeShowCount();
        // With an interval of 2 the counts 0,1,2,3 give remainders 0,1,2,0, so the ad shows on 0
        // and 3 and is skipped on 1 and 2. The counter advances on both branches.
        if (currentCount % (nativeUnlockNativeShowCountH + 1) == 0) {
            PrivacySettings.incrementUnlockNativeShowCount();
            return false;
        } else {
            PrivacySettings.incrementUnlockNativeShowCount();
            Logger.log(TAG, "解锁原生显示次数间隔中，本次不显示，剩余："
                    + (nativeUnlockNativeShowCountH - (currentCount % (nativeUnlockNativeShowCountH + 1))) + "次");
            return true;
        }
    }

    /**
     * 距记录时间是否仍在配置的分钟数内
     */
    public static boolean isRecentlyShownInsert() {
        long currentTimeMillis = System.currentTimeMillis();
        // Measures from install time, not from any ad show: true while fewer than the configured
        // minutes have passed since install, with 10 passed to the getter.
        return currentTimeMillis - AppConstants.getInstallTime() < TimeUnit.MINUTES
                .toMillis(PrivacySettings.getAdNewUserAvoidTime(10));
    }

    /**
     * 检查插屏广告是否可以展示
     */
    public static boolean canShowInsert(String scene) {
        // 1. VIP检查
        if (PayManager.getInstance().isVipPurchased()) {
            Logger.log(TAG, "已购买VIP，不展示插屏");
            return false;
        }

        // 2. 全局插屏广告最小间隔检查
        if (!isGlobalInsertCooldownPassed()) {
            Logger.log(TAG, "全局插屏广告间隔时间内");
            return false;
        }

        // 3. 云控开关检查
        AdConfig adConfig = AdConfigStore.getAdConfig(scene, AdConstants.AdType.INSERT);
        if (!adConfig.enabled) {
            Logger.log(TAG, "广告功能关闭:" + scene);
            return false;
        }

        // 4. 新用户检查
        if (adConfig.isNewUserAvoiding()) {
            Logger.log(TAG, "自身广告屏蔽新用户时间:" + scene);
            return false;
        }

        // 5. 时间间隔检查
        if (TextUtils.equals(scene, AdConstants.AdScene.sceneMainOpenAd)) {// 特判开屏场景
            if (adConfig.isWithinSecondsInterval(scene)) {
                Logger.log(TAG, "自身广告间隔时间内:" + scene);
                return false;
            }
        } else {
            if (adConfig.isWithinShowInterval(scene)) {
                Logger.log(TAG, "自身广告间隔时间内:" + scene);
                return false;
            }
        }

        return true;
    }

    /**
     * 检查原生广告是否可以展示（带时间间隔和新用户检查）
     */
    public static boolean canShowNative(String scene) {
        // 1. VIP检查
        if (PayManager.getInstance().isVipPurchased()) {
            Logger.log(TAG, "已购买VIP，不展示原生广告");
            return false;
        }

        AdConfig adConfig = AdConfigStore.getAdConfig(scene, AdConstants.AdType.NATIVE);
        if (!adConfig.enabled) {
            logScene(scene, "adData isShow is false");
            return false;
        }

        if (adConfig.isNewUserAvoiding()) {
            logScene(scene, "新用户屏蔽");
            return false;
        }

        // 检查时间间隔
        long currentTime = System.currentTimeMillis();
        // Native ads read their last show from getAdShowTimestamp, not the banner or open-ad
        // timestamps.
        long lastShowTime = AdConfigStore.getAdShowTimestamp(scene);
        long intervalMillis = TimeUnit.MINUTES.toMillis(adConfig.showIntervalMinutes);
        long timeDiff = currentTime - lastShowTime;

        if (timeDiff < intervalMillis) {
            logScene(scene, "自身广告时间屏蔽, 上次展示时间：" + lastShowTime
                    + " 时间差：" + timeDiff + " 配置间隔时间：" + intervalMillis);
            return false;
        }

        return true;
    }

    /**
     * 检查解锁页原生广告是否可以展示（带买量用户和新用户检查）
     */
    public static boolean canShowNativeUnlock() {
        // 1. VIP检查
        if (PayManager.getInstance().isVipPurchased()) {
            Logger.log(TAG, "已购买VIP，不展示原生广告");
            return false;
        }

        // 2. 买量用户检查
        if (PrivacySettings.getUnlockNativeIsBuyUser() && !ReportTask.hasAttribution()) {
            Logger.log(TAG, "用户不是买量用户，但是解锁页原生仅对买量用户开启");
            return false;
        }

        String scene = AdConstants.AdScene.sceneUnlockNative;
        AdConfig adConfig = AdConfigStore.getAdConfig(scene, AdConstants.AdType.NATIVE);

        if (!adConfig.enabled) {
            return false;
        }

        // There is no time-interval step here; skipNativeByCount is the separate count-based
        // throttle for the unlock native.
        if (adConfig.isNewUserAvoiding()) {
            Logger.log(TAG, "解锁原生新用户时间内，不展示");
            return false;
        }

        return true;
    }

    /**
     * 日志记录
     */
    public static void logScene(String scene, String message) {
        // Produces for example "新用户屏蔽(scene=x)".
        Logger.log(TAG, message + "(scene=" + scene + ")");
    }
}
