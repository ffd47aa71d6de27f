/*
 * Storage contract for NotificationWrapper records: saving them, deleting by item, position or
 * package name, clearing in bulk or removing old records, listing by an int type, and three
 * counts.
 */
package com.talrobex.privacy.work.listener;

import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.ArrayList;

public interface NotificationStore {
    void deleteNotification(NotificationWrapper item);

    void saveNotification(NotificationWrapper item);

    void deleteNotificationAt(int position);

    void deleteNotification(String packageName);

    void clearHideAppNotifications();

    void deleteAllNotifications();

    void deleteOldNotifications();

    ArrayList<NotificationWrapper> queryNotifications(int type);

    int countVaNotifications();

    int countNotifications();

    int countUnreadNotifications();
}
