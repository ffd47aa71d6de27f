package com.talrobex.privacy.work.listener;

import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.ArrayList;

/**
 * Entries can be removed by object, by list position, or by a package-name key.
 */
public interface NotificationStore {
    void add(NotificationWrapper item);

    void remove(NotificationWrapper item);

    void removeAt(int position);

    void removeByKey(String packageName);

    void clearAll();

    void sort();

    void trim();

    ArrayList<NotificationWrapper> getNotifications(int maxSize);

    int getCount();

    int getUnreadCount();

    int getMaxSize();
}
