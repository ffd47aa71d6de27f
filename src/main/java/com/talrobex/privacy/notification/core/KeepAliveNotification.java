package com.talrobex.privacy.notification.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.lib.system.NotificationHelper;
import com.talrobex.privacy.notification.filter.NotificationFilterHolder;
import com.talrobex.privacy.work.launch.LaunchSource;
import com.talrobex.privacy.work.newpush.PushMgr;

/**
 * 监听服务的常驻前台通知，点击打开应用入口；隐私消息开启时打开消息盒子
 */
public class KeepAliveNotification {

    public static final int NOTIFY_ID = 2880;

    private static final KeepAliveNotification INSTANCE = new KeepAliveNotification();

    public static KeepAliveNotification getInstance() {
        return INSTANCE;
    }

    public NotifyData createNotificationData(Context context) {
        NotificationHelper.createSilentChannel(context, NotificationHelper.CHANNEL_ID, NotificationHelper.CHANNEL_NAME);
        Notification.Builder builder = NotificationHelper.newNotificationBuilder(context, NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.icon_lock_keep_alive);
        builder.setContentTitle(context.getString(R.string.lock_service_keep_alive_notification_title));
        builder.setContentText(context.getString(R.string.lock_service_keep_alive_notification_desc));
        builder.setOngoing(true);
        // 伪装开关会切换入口，所以每次都取当前的启动Intent
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (NotificationFilterHolder.getFilter().isServiceAvailable()) {
            // 隐私消息开启时点击打开消息盒子：PushMgr.PushReceiver转到SplashActivity的from_notification分支
            Intent click = PushMgr.createClickIntent(NotificationContentProvider.getNotificationCount(), LaunchSource.fromPrivateMsgNotification);
            click.putExtra("key_is_permanent_notification", true);
            click.putExtra("flag_refresh_page", true);
            builder.setContentIntent(PendingIntent.getBroadcast(context, NOTIFY_ID, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotifyData data = new NotifyData();
        data.notifyId = NOTIFY_ID;
        data.notification = builder.build();
        data.cancelable = false;
        return data;
    }

    /**
     * 设置变化后重新发出同一id的通知
     */
    public void updateNotification() {
        Context context = AppContext.get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotifyData data = createNotificationData(context);
        manager.notify(data.notifyId, data.notification);
    }
}
