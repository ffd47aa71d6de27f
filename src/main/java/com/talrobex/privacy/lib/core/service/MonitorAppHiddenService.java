/*
 * Puts services in the foreground with notifications. startKeepAlive makes the calling service
 * foreground with the configured notification and, when that notification is marked cancelable,
 * also starts this service. When started, this service enters the foreground with its own
 * notification, leaves it again removing that notification, and stops itself; START_NOT_STICKY
 * keeps the system from recreating it.
 */
package com.talrobex.privacy.lib.core.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.lib.core.dispatch.DispatchManager;
import com.talrobex.privacy.lib.system.NotificationHelper;

public class MonitorAppHiddenService extends Service {

    public static void startKeepAlive(Service service) {
        NotifyData notifyData = DispatchManager.getInstance().getConfig().getNotifyData();
        if (notifyData != null) {
            // Without a configured NotifyData the caller never enters the foreground and this
            // service is not started.
            service.startForeground(notifyData.notifyId, notifyData.notification);
            // Only a cancelable notification starts this service; otherwise the caller's
            // notification stays up unchanged.
            if (notifyData.cancelable) {
                Intent innerIntent = new Intent(service, MonitorAppHiddenService.class);
                service.startService(innerIntent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String keepAliveChannelId = "monitor_service_daemon_id";
            Notification.Builder builder = NotificationHelper.newNotificationBuilder(getBaseContext(), keepAliveChannelId);
            // The icon is looked up by name in com.talrobex.privacy. Any exception while building
            // or starting is caught and printed.
            int resId = getResources().getIdentifier("icon_lock_keep_alive", "drawable", "com.talrobex.privacy");
            builder.setSmallIcon(resId);
            builder.setContentTitle(getString(R.string.lock_service_keep_alive_notification_title));
            builder.setContentText(getString(R.string.lock_service_keep_alive_notification_desc));
            builder.setSound(null);
            // getNotification builds the notification; 2881 is only the id passed for this
            // short-lived foreground notification.
            startForeground(2881, builder.getNotification());
            // Passing true removes the notification as the service leaves the foreground, and
            // stopSelf ends the service, so everything happens within one start command.
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a caught exception, so a failure never brings the service back.
        return START_NOT_STICKY;
    }
}
