/*
 * Server push settings carried in the standard message envelope. PushConfig holds on/off flags and
 * thresholds for the lock-screen clean and speed tips, the speed entrance and bubble, and the
 * system notices, plus interval times. The fields are only filled from JSON and have no setters.
 */
package com.talrobex.privacy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端配置的 push 相关字段。
 */
public class PushConfigResponse extends BaseMessageResponse<PushConfigResponse.PushConfig> {

    /**
     * Each getter returns its field exactly as parsed. Absent keys leave booleans false and
     * numbers zero, so a missing state flag reads as off.
     */
    public static class PushConfig {
        /**
         * A long size threshold, used as sent with no scaling.
         */
        @SerializedName("lock_clean_tip_garbage_size")
        private long mLockCleanGarbageSize;
        @SerializedName("lock_clean_tip_state")
        private boolean mLockCleanTipState;
        @SerializedName("lock_screen_interval_time")
        private long mLockScreenIntervalTime;
        /**
         * An int percent as sent; nothing here limits it to a range.
         */
        @SerializedName("lock_speed_tip_percent")
        private int mLockSpeedPercent;
        @SerializedName("lock_speed_tip_state")
        private boolean mLockSpeedState;
        @SerializedName("push_interval_time")
        private long mPushInterval;
        @SerializedName("speed_entrance_state")
        private boolean mEnterSpeedState;
        @SerializedName("speed_bubble_tip_state")
        private boolean mSpeedBubbleTipState;
        @SerializedName("speed_bubble_show_time")
        private long mSpeedBubbleTipShowTime;
        @SerializedName("system_notice_clean_state")
        private boolean mSystemNotificationCleanState;
        @SerializedName("system_notice_speed_state")
        private boolean mSystemNoticeSpeedState;
        @SerializedName("system_notice_clean_size")
        private long mSystemNotificationCleanSize;
        @SerializedName("system_notice_speed_percent")
        private int mSystemNoticeSpeedPercent;

        public long getLockCleanGarbageSize() {
            return mLockCleanGarbageSize;
        }

        /**
         * Returned as parsed, with none of the 60000 scaling used by the interval getters in
         * Recommend and UpdateConfig.
         */
        public long getLockScreenIntervalTime() {
            return mLockScreenIntervalTime;
        }

        public int getLockSpeedPercent() {
            return mLockSpeedPercent;
        }

        public long getPushInterval() {
            return mPushInterval;
        }

        public long getSpeedBubbleTipShowTime() {
            return mSpeedBubbleTipShowTime;
        }

        public int getSystemNoticeSpeedPercent() {
            return mSystemNoticeSpeedPercent;
        }

        public long getSystemNotificationCleanSize() {
            return mSystemNotificationCleanSize;
        }

        public boolean isEnterSpeedState() {
            return mEnterSpeedState;
        }

        public boolean isLockCleanTipState() {
            return mLockCleanTipState;
        }

        public boolean isLockSpeedState() {
            return mLockSpeedState;
        }

        public boolean isSpeedBubbleTipState() {
            return mSpeedBubbleTipState;
        }

        public boolean isSystemNoticeSpeedState() {
            return mSystemNoticeSpeedState;
        }

        public boolean isSystemNotificationCleanState() {
            return mSystemNotificationCleanState;
        }
    }
}
