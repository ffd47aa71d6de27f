/*
 * Decides whether to post a trash-cleaning notification, and builds its content: the configured
 * trash threshold as a formatted size, plus an intent that opens the trash-clearing screen.
 * shouldNotify returns false if a push of this type was clicked within the last day, or if the
 * last trash clean is newer than the configured interval in minutes. No live measurement is taken.
 * pushKey is used only by getContent to look up the threshold, so setKey must come before
 * getContent.
 */
package com.talrobex.privacy.work.push.info;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.clean.TrashClearActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.FileSizeFormatter;
import com.talrobex.privacy.work.push.PushConfigPrefs;
import com.talrobex.privacy.work.push.PushNotifier;

import java.util.concurrent.TimeUnit;

public class TrashCleanNotifyInfo implements IPushCondition {
    private String pushKey;

    @Override
    public boolean shouldNotify() {
        if (System.currentTimeMillis() - PushConfigPrefs.getLastPushClickTime(getType())
                < TimeUnit.DAYS.toMillis(1)) {
            Logger.debug("PushNotify", "24小时内点击过加速push");
            return false;
        }
        long lastCleanTrashTime = PrivacySettings.getLastCleanTrashTime();
        // Example: with a 60-minute interval and a clean 20 minutes ago, 1200000 ms have elapsed,
        // which is below 3600000, so no push is posted.
        if (System.currentTimeMillis() - lastCleanTrashTime <
                TimeUnit.MINUTES.toMillis(PrivacySettings.getTrashCleanIntervalMinutes())) {
            // 垃圾清理时间间隔过短，不弹出push
            Logger.log("PushNotify", new Object[]{"垃圾清理时间间隔过短，不弹出push"});
            return false;
        }
        return true;
    }

    @Override
    public Intent getIntent() {
        return TrashClearActivity.createIntent(AppContext.getContext(), "from_push");
    }

    @Override
    public void setKey(String key) {
        this.pushKey = key;
    }



    @Override
    public String getContent() {
        Logger.info("size= " + PushConfigPrefs.getTrashThreshold(pushKey));
        // The threshold is multiplied by 1024*1024, which treats it as megabytes. A value of 1.5
        // becomes 1572864 bytes, and the cast to long drops any fraction.
        String size = FileSizeFormatter.format((long) (PushConfigPrefs.getTrashThreshold(pushKey) * 1024f * 1024f));
        return String.format(AppContext.getContext().getString(R.string.notification_warning_desc), size);

    }

    @Override
    public String getActionUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return AppContext.getContext().getString(R.string.clean_up);
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_trash;
    }



    public TrashCleanNotifyInfo() {
    }

    @Override
    public int getType() {
        return PushNotifier.NotifyType.TYPE_CLEAN;
    }

    @Override
    public int getPushIcon() {
        return R.drawable.ic_trash_push;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here and the Parcel constructor reads nothing, so pushKey does not
     * survive parcelling and must be set again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected TrashCleanNotifyInfo(Parcel in) {
    }

    public static final Parcelable.Creator<TrashCleanNotifyInfo> CREATOR = new Parcelable.Creator<TrashCleanNotifyInfo>() {
        @Override
        public TrashCleanNotifyInfo createFromParcel(Parcel source) {
            return new TrashCleanNotifyInfo(source);
        }

        @Override
        public TrashCleanNotifyInfo[] newArray(int size) {
            return new TrashCleanNotifyInfo[size];
        }
    };
}
