/*
 * Keeps intercepted notifications in memory as a singleton store. It holds a main list, a second
 * list of notifications whose isForeign is true, and a counter map keyed by uniqueKey.
 * saveNotification refreshes the content intent of matching entries, drops duplicates by content,
 * and bumps the counter. It then puts the newest entry at the front or replaces an equal one, and
 * mirrors foreign entries into the second list. Mutations ask the keep-alive notification to
 * refresh, and several also send a permission-protected broadcast with the change type, position
 * and model. The unread total is the sum of the counters, falling back to the main list size when
 * the map is empty or sums to zero.
 */
package com.talrobex.privacy.work.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.listener.NotificationStore;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationCache implements NotificationStore {

    /**
     * Broadcast contract: KEY_TYPE holds one of TYPE_ADD, TYPE_REMOVE, TYPE_UPDATE or TYPE_CLEAR.
     * KEY_POSITION holds the index in the main list, or -1 for clears, and KEY_MODEL holds the
     * notification, or null for clears.
     */
    public static final String ACTION_DATA_CHANGED = "com.talrobex.privacy.notification_data_changed";
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;
    public static final int TYPE_UPDATE = 3;
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_MODEL = "key_model";
    public static final int TYPE_CLEAR = 4;
    /**
     * sendBroadcast with this permission delivers change events only to receivers holding it.
     */
    public static final String PERMISSION_COMMON = "com.talrobex.privacy.notification.permission.COMMON";
    /**
     * deleteOldNotifications trims the main list to this many entries, keeping indices 0 to 99;
     * since new entries go to the front, these are the newest.
     */
    public static final int MAX_CACHE_SIZE = 100;

    private static volatile NotificationCache sInstance;
    /**
     * Newest first; writers lock on the list object itself.
     */
    private final ArrayList<NotificationWrapper> notifications = new ArrayList<>();
    /**
     * Foreign entries only; queryNotifications(2) and countVaNotifications read this list.
     */
    private final ArrayList<NotificationWrapper> removableNotifications = new ArrayList<>();
    /**
     * One counter per uniqueKey, raised once per accepted save. Deletes drop a key's whole entry
     * rather than decrementing it.
     */
    private final Map<String, Integer> countsByPackage = new HashMap<>(2);


    private NotificationCache() {
    }

    /**
     * 清除
     */
    private void removeFromRemovable(NotificationWrapper removableNotification) {
        for (int i = 0; i < removableNotifications.size(); i++) {
            NotificationWrapper notification = removableNotifications.get(i);
            if (!TextUtils.isEmpty(notification.packageName)
                    && notification.equals(removableNotification)) {
                synchronized (removableNotifications) {
                    try {
                        removableNotifications.remove(notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Double-checked creation; the volatile field lets other threads see the finished instance.
     */
    public static NotificationCache getInstance() {
        if (sInstance == null) {
            synchronized (NotificationCache.class) {
                if (sInstance == null) {
                    sInstance = new NotificationCache();
                }
            }
        }
        return sInstance;
    }


    /**
     * Asks the keep-alive notification to redraw from current data. deleteAllNotifications and
     * clearHideAppNotifications call it only when their manual setting is on.
     */
    private void notifyCoreUpdate() {
        KeepAliveNotification.getInstance().updateNotification();
    }


    @Override
    public ArrayList<NotificationWrapper> queryNotifications(int tag) {
        // Tag 2 selects the foreign list and any other value the main list; the live list is
        // returned, not a copy.
        return tag == 2 ? removableNotifications : notifications;
    }

    @Override
    public int countVaNotifications() {
        return removableNotifications.size();
    }

    /**
     * Sends a dispatch bundle asking for the strong reminder with the unread total;
     * saveNotification calls it when the total is a multiple of the configured interval.
     */
    public void showStrongReminder(int total) {
        Bundle data = new Bundle();
        data.putString("key_action", "android.action.service.show_strong_reminder");
        data.putInt("key_unread_count", total);
        DispatchContentProvider.dispatch(AppContext.get(), data);
    }

    @Override
    public void deleteAllNotifications() {
        // Each structure is cleared under its own lock, not all three at once; listeners then get
        // TYPE_CLEAR with position -1 and no model.
        synchronized (notifications) {
            notifications.clear();
        }
        synchronized (removableNotifications) {
            removableNotifications.clear();
        }
        synchronized (countsByPackage) {
            countsByPackage.clear();
        }
        if (NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually()) {
            notifyCoreUpdate();
        }
        broadcastChange(TYPE_CLEAR, null, -1);
    }


    /**
     * Example: counters {a:2, b:3} give 5, while {a:0} sums to 0 and falls back to the main list
     * size.
     */
    @Override
    public int countUnreadNotifications() {
        synchronized (countsByPackage) {
            if (countsByPackage.isEmpty()) {
                return countNotifications();
            } else {
                int count = 0;
                for (String pkg : countsByPackage.keySet()) {
                    count += countsByPackage.get(pkg);
                }
                return count != 0 ? count : countNotifications();
            }
        }
    }

    @Override
    public void saveNotification(NotificationWrapper removableNotification) {
        // A null notification changes nothing and sends nothing.
        if (removableNotification == null) {
            return;
        }
        // 当前移除缓存是最新的，使用 contentIntent 为最新的替换 添加的缓存
        updateMatching(removableNotification);
        if (removableNotification.isForeign()) {
            updateRemovableMatching(removableNotification);
        }
        // cache
        if (removableNotification.isWhatsAppUntagged()) {
            return;
        }

        // Any stored entry with the same content ends the call with no count change and no
        // broadcast.
        synchronized (notifications) {
            for (NotificationWrapper previousNotification : notifications) {
                if (removableNotification.isSameContent(previousNotification)) {
                    return;
                }
            }
        }

        int changeType = TYPE_ADD;

        // The counter is raised before the list insert, and also when the entry ends up replacing
        // an equal one as an update.
        synchronized (countsByPackage) {
            Integer count = countsByPackage.get(removableNotification.uniqueKey);
            if (count == null) count = 0;
            countsByPackage.put(removableNotification.uniqueKey, count + 1);
        }
        int index;
        synchronized (notifications) {
            // indexOf uses equals, not isSameContent. An entry that is equal but not the same
            // content replaces the old one in place and is reported as TYPE_UPDATE at its old
            // index. Otherwise it is inserted at 0 as TYPE_ADD.
            index = notifications.indexOf(removableNotification);
            if (index == -1) {
                try {
                    notifications.add(0, removableNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index = 0;
            } else {
                changeType = TYPE_UPDATE;
                try {
                    notifications.set(index, removableNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // removable
        if (removableNotification.isForeign()) {
            addRemovable(removableNotification);
        }
        // Same total countUnreadNotifications would return, summed inline here.
        int total = 0;
        synchronized (countsByPackage) {
            if (countsByPackage.isEmpty()) {
                total = countNotifications();
            } else {
                for (String pkg : countsByPackage.keySet()) {
                    total += countsByPackage.get(pkg);
                }
                if (total == 0) {
                    total = countNotifications();
                }
            }
        }

        int interval = PrivacySettings.getNotificationStrongReminderCount();
        // Example: with interval 5, totals 5, 10 and 15 trigger the reminder and 7 does not; an
        // interval of 0 turns it off and also keeps the modulo from dividing by zero.
        if (total != 0 && interval != 0 && total % interval == 0) {
            showStrongReminder(total);
        }


        // core
        notifyCoreUpdate();

        // broadcast
        broadcastChange(changeType, removableNotification, index);
    }

    @Override
    public void clearHideAppNotifications() {
        // For each foreign entry, removes it from the main list and drops the whole counter for
        // its uniqueKey. Locks are taken in the order foreign list, main list, counters.
        synchronized (removableNotifications) {
            for (int i = 0; i < removableNotifications.size(); i++) {
                NotificationWrapper item = removableNotifications.get(i);
                synchronized (notifications) {
                    notifications.remove(item);
                }
                synchronized (countsByPackage) {
                    countsByPackage.remove(item.uniqueKey);
                }
            }
            removableNotifications.clear();
        }

        if (NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually()) {
            notifyCoreUpdate();
        }

        broadcastChange(TYPE_CLEAR, null, -1);
    }

    @Override
    public int countNotifications() {
        return notifications.size();
    }

    /**
     * Same rule as the main list: a new entry goes to the front and an equal one is replaced in
     * place.
     */
    private void addRemovable(NotificationWrapper notification) {
        synchronized (removableNotifications) {
            int index = removableNotifications.indexOf(notification);
            if (index == -1) {
                try {
                    removableNotifications.add(0, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    removableNotifications.set(index, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Matches on id, package name and tag together, with TextUtils.equals treating two nulls as
     * equal. Only the content intent is copied onto the stored entry.
     */
    private void updateMatching(NotificationWrapper notification) {
        synchronized (notifications) {
            for (NotificationWrapper previous : notifications) {
                if ((notification.notificationId == previous.notificationId)
                        && (TextUtils.equals(notification.packageName, previous.packageName))
                        && (TextUtils.equals(notification.tag, previous.tag))) {
                    previous.contentIntent = notification.contentIntent;
                }
            }
        }
    }

    @Override
    public void deleteOldNotifications() {
        long count = notifications.size();
        if (count > MAX_CACHE_SIZE) {
            for (int i = MAX_CACHE_SIZE; i < count; i++) {
                synchronized (notifications) {
                    try {
                        notifications.remove(MAX_CACHE_SIZE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        notifyCoreUpdate();
    }

    /**
     * Matches uniqueKey case-insensitively, not packageName; the iterator allows removal during
     * traversal.
     */
    private void removeRemovableByPackage(String packageName) {

        synchronized (removableNotifications) {
            Iterator<NotificationWrapper> iterator = removableNotifications.iterator();
            while (iterator.hasNext()) {
                NotificationWrapper notification = iterator.next();
                if (notification != null) {
                    if (!TextUtils.isEmpty(notification.uniqueKey)
                            && packageName.equalsIgnoreCase(notification.uniqueKey)) {
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void updateRemovableMatching(NotificationWrapper notification) {
        synchronized (removableNotifications) {
            for (NotificationWrapper previous : removableNotifications) {
                if ((notification.notificationId == previous.notificationId)
                        && (TextUtils.equals(notification.packageName, previous.packageName))
                        && (TextUtils.equals(notification.tag, previous.tag))) {
                    previous.contentIntent = notification.contentIntent;
                }
            }
        }
    }

    @Override
    public void deleteNotification(String packageName) {
        clearPackageCount(packageName);

        synchronized (notifications) {
        Iterator<NotificationWrapper> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            NotificationWrapper notification = iterator.next();
            if (notification != null) {
                if (!TextUtils.isEmpty(notification.uniqueKey)
                        && packageName.equalsIgnoreCase(notification.uniqueKey)) {
                    synchronized (notifications) {
                        try {
                            iterator.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        }

        removeRemovableByPackage(packageName);

        notifyCoreUpdate();
    }


    @Override
    public void deleteNotification(NotificationWrapper notification) {
        clearPackageCount(notification.uniqueKey);

        if (notification.isForeign()) {
            removeFromRemovable(notification);
        }

        for (int i = 0; i < notifications.size(); i++) {
            NotificationWrapper item = notifications.get(i);
            if (!TextUtils.isEmpty(item.packageName)
                    && item.equals(notification)) {
                synchronized (notifications) {
                    try {
                        notifications.remove(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyCoreUpdate();
                broadcastChange(TYPE_REMOVE, item, i);
            }
        }
    }

    @Override
    public void deleteNotificationAt(int position) {
        // Positions of -1 or past the end are ignored. Counters and the foreign list are left as
        // they are.
        if (position == -1 || position >= notifications.size()) {
            return;
        }
        NotificationWrapper item = notifications.get(position);
        synchronized (notifications) {
            try {
                notifications.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyCoreUpdate();
        broadcastChange(TYPE_REMOVE, item, position);
    }

    /**
     * The model goes in as a Parcelable extra, and null is allowed for clears.
     */
    private void broadcastChange(int type, NotificationWrapper notification, int position) {
        Intent intent = new Intent(ACTION_DATA_CHANGED);
        Bundle data = new Bundle();
        data.putInt(KEY_TYPE, type);
        data.putInt(KEY_POSITION, position);
        data.putParcelable(KEY_MODEL, notification);
        intent.putExtras(data);
        AppContext.get().sendBroadcast(intent, PERMISSION_COMMON);
    }

    /**
     * Removes the key outright; a key that is absent leaves the map unchanged.
     */
    private void clearPackageCount(String pkg) {
        synchronized (countsByPackage) {
            Integer count = countsByPackage.get(pkg);
            if (count != null) {
                countsByPackage.remove(pkg);
            }
        }
    }
}
