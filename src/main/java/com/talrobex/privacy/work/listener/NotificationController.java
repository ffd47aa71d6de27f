package com.talrobex.privacy.work.listener;

import android.service.notification.StatusBarNotification;

/**
 * This is the control surface for notification listening: enable state, per-package filters,
 * connection checks, and cancelling or clearing notifications.
 */
public interface NotificationController {
    void restart();

    boolean isRunning();

    boolean isConnected();

    boolean isListenerBound();

    void updatePackageFilter(String packageName);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void addPackageFilter(String packageName);

    void removePackageFilter(String packageName);

    void cancelNotifications(StatusBarNotification[] sbns);

    void clearAll();

    boolean shouldIgnore(StatusBarNotification sbn);

    boolean hasNotificationAt(int position);
}
