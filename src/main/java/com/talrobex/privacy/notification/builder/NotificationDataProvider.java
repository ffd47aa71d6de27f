/*
 * Singleton that supplies the persistent notification to both the lock module and the keep-alive
 * module, building fresh notification data from the application context on every call.
 */
package com.talrobex.privacy.notification.builder;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.lib.lock.callback.LockConfigProvider;
import com.talrobex.privacy.notification.core.KeepAliveNotification;

import keepalive.notification.NotificationInfo;
import keepalive.notification.NotificationInfoProvider;

public class NotificationDataProvider implements LockConfigProvider, NotificationInfoProvider {
    private static NotificationDataProvider instance = new NotificationDataProvider();

    private NotificationDataProvider() {

    }

    public static NotificationDataProvider getInstance() {
        return instance;
    }

    @Override
    public NotificationInfo getNotificationInfo() {
        // Copies only the id and the notification out of the newly built data into the keep-alive
        // module's own holder type.
        NotificationInfo builder = new NotificationInfo();
        NotifyData notifyData = KeepAliveNotification.getInstance().createNotificationData(AppContext.get());
        builder.id = notifyData.notifyId;
        builder.notification = notifyData.notification;
        return builder;
    }

    @Override
    public NotifyData getLockConfig() {
        // Returns the whole data object, so the lock module sees every field, not just the id and
        // notification.
        return KeepAliveNotification.getInstance().createNotificationData(AppContext.get());
    }
}
