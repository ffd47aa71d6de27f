/*
 * Decides whether the rating dialog and the subscription dialog may appear, reading counters and
 * timestamps from PrivacySettings and PaySettings and logging each refusal. The VIP check depends
 * on an ad counter that onSceneChanged raises and recordDialogShown resets. Callers should call
 * recordDialogShown after showing the subscription dialog, which also raises its show count and
 * timestamp for the next check. The two check methods only read state; only recordDialogShown and
 * onSceneChanged change it.
 */
package com.talrobex.privacy.util

import com.talrobex.framework.utils.AppUtils
import com.talrobex.framework.utils.log.Logger
import com.talrobex.privacy.bean.AccountType
import com.talrobex.privacy.subscription.PayManager
import com.talrobex.privacy.subscription.PaySettings
import com.talrobex.privacy.work.appconfig.PrivacySettings
import java.util.concurrent.TimeUnit

object DialogShowManager {
    private const val DIALOG_TAG = "DialogShowManger"

    /**
     * Returns true only when com.android.vending is installed, no rating was submitted, the
     * dismiss count is below the configured maximum and enough days have passed since the last
     * showing.
     */
    fun canShowFiveStarMark(): Boolean {
        if (!AppUtils.isInstalled("com.android.vending")) {
            Logger.log(DIALOG_TAG, "canShowFiveStarMark 没有GP 不弹出")
            return false
        }
        val fiveStarSubmit = PrivacySettings.getFiveStarSubmit()
        if (fiveStarSubmit) {
            Logger.log(DIALOG_TAG, "canShowFiveStarMark 用户已提交过五星好评")
            return false
        }
        val localMaxUntreatedCount = PrivacySettings.getLocalMaxUntreatedCount()
        // Read with the argument 5; equal counts already refuse, so with a maximum of 5 the dialog
        // stops once the count reaches 5.
        val maxUntreatedCount = PrivacySettings.getMaxUntreatedCount(5)
        if (localMaxUntreatedCount >= maxUntreatedCount) {
            Logger.log(DIALOG_TAG, "canShowFiveStarMark 当前未评分关闭好评弹窗次数：$localMaxUntreatedCount, 后台配置最大数量： $maxUntreatedCount")
            return false
        }

        val lastShowTime = PrivacySettings.getLastShowFiveStarTime()
        val current = System.currentTimeMillis()
        val duration = current - lastShowTime
        val markIntervalDays = PrivacySettings.getMarkIntervalDays(3)
        val intervalMillis = TimeUnit.DAYS.toMillis(markIntervalDays.toLong())
        Logger.log(DIALOG_TAG, "canShowFiveStarMark 上次弹出时间：$lastShowTime 距离现在间隔: $duration 云控间隔: $intervalMillis")
        // With 3 days the interval is 259,200,000 ms, so a showing 2 days ago refuses. A stored
        // time of 0 gives a huge duration, so the check passes.
        if (duration < intervalMillis) {
            Logger.log(DIALOG_TAG, "canShowFiveStarMark 弹出时间限制未到，不弹出")
            return false
        }
        return true
    }

    fun canShowVipDialog(): Boolean {
        if (!PaySettings.isUserSubscribeOpen()) {
            Logger.log(DIALOG_TAG, "the vip purchase is closed")
            return false
        }
        val payManager = PayManager.getInstance()
        if (!payManager.isBillingReady) {
            Logger.log(DIALOG_TAG, "google service pay is not connected")
            return false
        }

        if (PayManager.getInstance().isVipPurchased) {
            Logger.log(DIALOG_TAG, "current user is vip")
            return false
        }

        val currentAdShowTime = PrivacySettings.getInsertAndOpenAdShowCount()
        // valueOf throws IllegalArgumentException if the stored type names no AccountType
        // constant.
        val userAccountType = AccountType.valueOf(PaySettings.getUserAccountType().toString())
        if (userAccountType == AccountType.NEW_USER) {
            val newMaxAdShowTime = PaySettings.getNewAdMaxShowTimes()
            if (currentAdShowTime < newMaxAdShowTime) {
                Logger.log(DIALOG_TAG, "current ad show time is less than $newMaxAdShowTime time")
                return false
            }

            val showTimes = PaySettings.getVipDialogShowTimes()
            if (showTimes >= PaySettings.getVipDialogMaxShowTimes()) {
                Logger.log(DIALOG_TAG, "current ad show time is more than the max time")
                return false
            }

            val showTimeInterval = PaySettings.getVipDialogShowTimeInterval()
            val lastVipDialogShowTime = PaySettings.getLastVipDialogShowTime()
            val curTime = System.currentTimeMillis()
            // Uses <=, so a gap of exactly the interval still refuses; the VIP_EXPIRED branch uses
            // < instead.
            if (curTime - lastVipDialogShowTime <= TimeUnit.DAYS.toMillis(showTimeInterval.toLong())) {
                return false
            }
        } else if (userAccountType == AccountType.VIP_EXPIRED) {
            val expiredUserSubDialogShowIntervalDay = PaySettings.getExpiredUserSubDialogShowIntervalDay()
            val lastVipDialogShowTime = PaySettings.getLastVipDialogShowTime()
            val curTime = System.currentTimeMillis()
            if (curTime - lastVipDialogShowTime < TimeUnit.DAYS.toMillis(expiredUserSubDialogShowIntervalDay.toLong())) {
                return false
            }

            if (currentAdShowTime < PaySettings.getExpiredAdMaxShowTimes()) {
                return false
            }
            if (PaySettings.getVipDialogShowTimes() >= PaySettings.getExpiredVipDialogMaxShowTimes()) {
                return false
            }
        } else {
            // Any other account type never gets the dialog.
            return false
        }
        return true
    }

    fun recordDialogShown() {
        // Resetting the ad counter means the next dialog needs the full number of ad shows again.
        PrivacySettings.resetInsertAndOpenAdShowCount()
        PaySettings.incrementVipDialogShowTimes()
        PaySettings.setLastVipDialogShowTime(System.currentTimeMillis())
    }

    fun onSceneChanged(scene: String) {
        PrivacySettings.incrementInsertAdShowCount()
    }
}
