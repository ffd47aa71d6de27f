/*
 * Decides whether a cleaning or boost notification may be posted for a scene, picks which one, and
 * posts it. tryPushScene enforces the per-scene interval, and for USER_PRESENT also a two-hour gap
 * after an APP_LOCK push. It then asks findAvailableIndex for the next enabled condition whose
 * shouldNotify passes, scanning round-robin from the last stored index. After showNotification
 * builds and posts the custom notification, the chosen index and the current time are written to
 * PushConfigPrefs, and the next scan starts from there.
 */
package com.talrobex.privacy.work.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;
import androidx.core.app.NotificationCompat;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.notification.builder.NotificationChannels;
import com.talrobex.privacy.notification.core.NotificationColorHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.push.info.BoostNotifyInfo;
import com.talrobex.privacy.work.push.info.IPushCondition;
import com.talrobex.privacy.work.push.info.TrashCleanNotifyInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushNotifier {
    /**
     * Scene values also serve as the prefixes of the PushConfigPrefs keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SceneKey.SCENE_USER_PRESENT, SceneKey.SCENE_APP_LOCK})
    public @interface SceneKey {
        String SCENE_USER_PRESENT = "USER_PRESENT";
        String SCENE_APP_LOCK = "APP_LOCK";
    }

    /**
     * Shared static list whose order is fixed by the static block. Stored last-push indexes refer
     * to these positions, and findAvailableIndex changes state on these same instances.
     */
    public static final List<IPushCondition> conditions = new ArrayList<>();
    /**
     * The notification id is the condition type plus 15, for example type 1 posts under id 16. A
     * later push of the same type replaces the earlier notification.
     */
    private static final int NOTIFY_ID_OFFSET = 15; // 通知栏id偏移值
    public static final String LOG_TAG = "PushNotify";
    public static final String EXTRA_FROM_PUSH = "from_push";

    static {
        // Index 0 is trash cleaning and index 1 is boost. The round-robin in findAvailableIndex
        // follows this order.
        conditions.add(new TrashCleanNotifyInfo());
        conditions.add(new BoostNotifyInfo());
    }


    /**
     * 最后一个
     */
    public static boolean isEdgeIndex(@SceneKey String scene, int index) {
        // For APP_LOCK the edge is index 0. For other scenes it is the last index, which is 1
        // while there are two conditions.
        if (TextUtils.equals(scene, PushNotifier.SceneKey.SCENE_APP_LOCK)) {
            return index == 0;
        }
        // 用户解锁逻辑正向循环
        return index == conditions.size() - 1;
    }

    public static int tryPushScene(@SceneKey String scene) {
        long pushInterval = PushConfigPrefs.getPushInterval(scene); // 推送的时间间隔
        // The interval is in minutes and is turned into milliseconds here. With the default 720
        // the gap must reach 43,200,000 ms. If the clock is set back, the difference is negative
        // and the push stays blocked.
        if (System.currentTimeMillis() - PushConfigPrefs.getLastPushTime(scene) < 60000L * pushInterval) {
            Logger.logValues(LOG_TAG, "在push间隔时间内,interval=" + pushInterval);
            return -1;
        }
        if (TextUtils.equals(scene, SceneKey.SCENE_USER_PRESENT)) {
            // 开屏2个小时内弹出过应用锁
            final long lastPushTime = PushConfigPrefs.getLastPushTime(SceneKey.SCENE_APP_LOCK);
            // The check is one-way. A recent USER_PRESENT push does not block APP_LOCK. The limit
            // is 7,200,000 ms.
            if (System.currentTimeMillis() - lastPushTime < TimeUnit.HOURS.toMillis(2L)) {
                Logger.logValues(LOG_TAG, "应用锁场景在2个小时内弹过");
                return -1;
            }
        }

        int index = findAvailableIndex(scene);
        // 弹通知
        if (index != -1) {
            IPushCondition condition = conditions.get(index);
            Logger.logValues(LOG_TAG, "push推送成功");
            // The index and times are saved after showNotification returns, even when it returned
            // early without posting. The two currentTimeMillis calls may differ by a few
            // milliseconds.
            showNotification(scene, condition);
            PushConfigPrefs.setLastPushIndex(scene, index); // 保存上一次索引
            PushConfigPrefs.setLastPushTimeWithId(scene, condition.getType(), System.currentTimeMillis());
            PushConfigPrefs.setLastPushTime(scene, System.currentTimeMillis());

            return condition.getType();
        }
        // -1 stands for every reason not to push: the interval, the app-lock gap, or no available
        // condition.
        return -1;
    }

    /**
     * 显示通知栏
     */
    public static void showNotification(@SceneKey String scene, IPushCondition info) {
        NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted, and the show statistic is not sent
        // either.
        if (notificationManager == null) {
            return;
        }
        RemoteViews remoteViews = new RemoteViews(AppContext.get().getPackageName(), R.layout.layout_notification_nc_clean_push);

        int[] textColors = NotificationColorHelper.getTextColors(AppContext.get()); // 获取系统的颜色

        // The color is applied only when the helper returns exactly two values. Index 1 colors the
        // description text.
        if (textColors != null && textColors.length == 2) {
            remoteViews.setTextColor(R.id.tv_notification_desc, textColors[1]); // app名称颜色
        }

        remoteViews.setImageViewResource(R.id.iv_app_icon, info.getIconRes());
        remoteViews.setTextViewText(R.id.tv_notification_desc, info.getContent());
        remoteViews.setTextViewText(R.id.tv_clean, info.getTitle());

        Intent intent = new Intent("com.clean.lock.notification.NotificationClick");
        intent.putExtra("condition", info.getType());

        // Using the type as the request code gives each type its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one. A tap sends a broadcast
        // with action "com.clean.lock.notification.NotificationClick", carrying the type under
        // "condition".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(PrivacySpaceApplication.context(), info.getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "superclean_push";
        // The channel is made before the builder, so it exists when posting on API 26 and above.
        createChannel(AppContext.get(), CHANNEL_ID, CHANNEL_ID);
        NotificationCompat.Builder builder = NotificationChannels.newCompatBuilder(AppContext.get(), CHANNEL_ID);
        builder.setContent(remoteViews);
        builder.setCustomContentView(remoteViews);
        builder.setSmallIcon(info.getPushIcon()); // 通知栏小图标
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setGroup(CHANNEL_ID);
        // Each push is posted as the summary of a group named after the channel.
        builder.setGroupSummary(true);
        // On API 26 and above, the channel's own settings govern sound and vibration, and this
        // channel enables vibration.
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setWhen(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putInt("key_lock_notification_type", 1);
        builder.addExtras(extras);
        Notification notification = builder.build();
        notificationManager.notify(info.getType() + NOTIFY_ID_OFFSET, notification);
        markNotifyShown(info.getType());
    }

    private static void markNotifyShown(int type) {
        // Any type other than TYPE_QUICK is reported as a clean show.
        String eventName = type == NotifyType.TYPE_QUICK ? "push_quick_show" : "push_clean_show";
        StatisticsReporter.getInstance().sendStatistic("push", eventName, false);
    }

    @TargetApi(26)
    private static void createChannel(Context context, String channelId, String channelName) {
        // getNotificationChannel exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left as it is, so changes to the settings below do not reach
            // installs that already have it. Creation errors are swallowed, and posting still goes
            // ahead.
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Channel description");
                channel.enableLights(true);
                channel.enableVibration(true);
                try {
                    manager.createNotificationChannel(channel);
                } catch (Throwable e) {
                    // 创建渠道失败时忽略
                }
            }
        }
    }

    /**
     * 找到可用的索引
     */
    public static int findAvailableIndex(@SceneKey String scene) {
        int lastIndex = PushConfigPrefs.getLastPushIndex(scene);

        if (lastIndex == -1) {
            // Sets the first scan order per scene. With two conditions and no history,
            // USER_PRESENT starts at -1 and scans 0 then 1, while APP_LOCK starts at 0 and scans 1
            // then 0.
            if (TextUtils.equals(scene, SceneKey.SCENE_APP_LOCK)) {
                ++lastIndex;
            }
        }

        int startIndex = lastIndex;
        for (int i = 0; i < conditions.size(); i++) {
            // The scan wraps around. For example, after a push at index 1 the next USER_PRESENT
            // scan checks 0 and then 1. Each index is checked at most once per call.
            int index = (startIndex + i + 1) % conditions.size();
            IPushCondition info = conditions.get(index);
            // The scene is set on the shared static instance before shouldNotify. It stays set to the
            // last scanned scene.
            info.setKey(scene);
            // Disabled types are skipped without calling shouldNotify. The switch defaults to off
            // until setPushEnabled turns it on.
            if (!PushConfigPrefs.isPushEnabled(scene, info.getType())) {
                // 该类型的push被关闭
                Logger.log(LOG_TAG, "push enable = false:" + info.getClass().getSimpleName() + ",scene" + scene);
            } else {
                if (info.shouldNotify()) {
                    Logger.log(LOG_TAG, "获取到可用的index:" + index);
                    // Returns the first enabled condition that passes, so later positions are not
                    // checked in this call.
                    return index;
                }
            }
        }
        Logger.log(LOG_TAG, "获取不到可用的index");
        return -1;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NotifyType.TYPE_CLEAN, NotifyType.TYPE_QUICK})
    public @interface NotifyType {
        // These values are compared against getType in markNotifyShown. The type also sets the
        // PendingIntent request code and the notification id.
        int TYPE_CLEAN = 1;
        int TYPE_QUICK = 2;
    }
}
