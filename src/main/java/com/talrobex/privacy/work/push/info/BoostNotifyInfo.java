/*
 * Decides whether to post a memory-boost notification, and supplies its text and icons and the
 * intent that opens the process-clearing screen. shouldNotify checks three things in order and
 * returns false at the first that fails: a click on this type within the last day, memory usage at
 * or below the threshold stored under pushKey, and a process clean more recent than the configured
 * interval. setKey must be called before shouldNotify, because the threshold lookup depends on
 * pushKey.
 */
package com.talrobex.privacy.work.push.info;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.clean.ProcessClearActivity;
import com.talrobex.privacy.util.MemoryUtil;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;

import java.util.concurrent.TimeUnit;

public class BoostNotifyInfo implements IPushCondition{
    String pushKey;
    @Override
    public boolean shouldNotify() {
        // The click time is stored per notification type. A click on any TYPE_QUICK push therefore
        // suppresses this one for a full day.
        if (System.currentTimeMillis() - PushConfigPrefs.getLastPushClickTime(getType())
                < TimeUnit.DAYS.toMillis(1)) {
            Logger.debug("PushNotify", "24小时内点击过加速push");
            return false;
        }
        long lastCleanProcessTime = PrivacySettings.getLastCleanProcessTime();
        // Milliseconds elapsed since the last process clean.
        long sinceLastClean = System.currentTimeMillis() - lastCleanProcessTime;
        int boostIntervalMinutes = PrivacySettings.getBoostIntervalMinutes();
        // 当前内存占用值
        int currentMemory = MemoryUtil.getMemoryUsage();
        // Usage equal to the threshold also blocks the push. For example, a threshold of 80 and a
        // usage of 80 returns false.
        if (currentMemory <= PushConfigPrefs.getMemoryThreshold(pushKey)) {
            Logger.log("PushNotify", new Object[]{"当前内存占用小于阈值," +
                    "当前值:" + currentMemory + ",阈值为:" + PushConfigPrefs.getMemoryThreshold(pushKey)});
            return false;
        }

        // The interval is configured in minutes. With 30 minutes and a clean 10 minutes ago,
        // sinceLastClean is 600000 ms, which is below 1800000, so no push is posted.
        if (sinceLastClean < TimeUnit.MINUTES.toMillis(boostIntervalMinutes)) {
            Logger.log("PushNotify", new Object[]{"内存清理间隔过短"});
            return false;
        }

        return true;
    }

    @Override
    public Intent getIntent() {

        return ProcessClearActivity.createIntent(AppContext.getContext(), "from_push");
    }

    @Override
    public void setKey(String key) {
        this.pushKey = key;
    }

    @Override
    public String getContent() {
        // The subtraction runs before the string concatenation, so a usage of 72 yields "28%".
        String percent = 100 - MemoryUtil.getMemoryUsage() + "%";
        return AppContext.getContext().getString(R.string.notification_warning_speed, percent);

    }

    @Override
    public String getActionUrl() {
        return null;
    }

    @Override
    public String getTitle() {

        return AppContext.getContext().getString(R.string.speed_up);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_warning;
    }



    public static final Parcelable.Creator<BoostNotifyInfo> CREATOR = new Parcelable.Creator<BoostNotifyInfo>() {
        @Override
        public BoostNotifyInfo createFromParcel(Parcel in) {
            return new BoostNotifyInfo(in);
        }

        @Override
        public BoostNotifyInfo[] newArray(int size) {
            return new BoostNotifyInfo[size];
        }
    };
    public BoostNotifyInfo() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. A recreated instance therefore has a
     * null pushKey until setKey is called.
     */
    protected BoostNotifyInfo(Parcel in) {
    }

    @Override
    public int getType() {
        return PushNotifier.NotifyType.TYPE_QUICK;
    }

    @Override
    public int getPushIcon() {
        return R.drawable.ic_boot_push;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
