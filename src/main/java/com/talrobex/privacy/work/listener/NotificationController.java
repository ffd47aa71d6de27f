/*
 * Contract for notification handling: enabling and querying the service, checking filter and
 * white-list state, acting on a package's notifications, processing one StatusBarNotification or
 * an array of them, testing cancel flags, and releasing resources.
 */
package com.talrobex.privacy.work.listener;

import android.service.notification.StatusBarNotification;

public interface NotificationController {
    void enableService();

    boolean isServiceAvailable();

    boolean isNotificationServiceEnabled();

    boolean isFilterEnabled();

    void handlePackage(String packageName);

    boolean isWhiteListEnabled();

    void setServiceEnabled(boolean mode);

    void removeNotification(String packageName);

    void removeFromWhiteList(String packageName);

    void handleNotifications(StatusBarNotification[] statusBarNotifications);

    void release();

    boolean handleNotification(StatusBarNotification sbn);

    boolean hasCancelFlag(int flags);
}
