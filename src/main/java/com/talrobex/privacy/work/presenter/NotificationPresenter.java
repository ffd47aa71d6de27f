/*
 * Keeps the notifications of one type from NotificationContentProvider and rebuilds grouped rows
 * from them for display. Each add, update or removal edits the flat notifications list, regroups
 * it by uniqueKey with the newest first, and then tells the view. For updates and removals, a
 * position outside the list triggers a full reload from the provider instead. Rows the user
 * expanded hold all their notifications, and collapsed rows hold only a count. That choice is
 * stored per key in groupStates so it survives regrouping.
 */
package com.talrobex.privacy.work.presenter;

import android.text.TextUtils;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.work.contract.NotificationContract;
import com.talrobex.privacy.work.model.NotificationGroupModel;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NotificationPresenter extends BasePresenter<NotificationContract.View> implements NotificationContract.Presenter {

    private final String tag = "MessagePresenter";

    /**
     * Maps uniqueKey to every notification with that key, newest first; each regrouping rebuilds
     * it, and addNotification uses it to refill expanded rows.
     */
    private HashMap<String, List<NotificationWrapper>> groupedNotifications = new HashMap<>();
    /**
     * The expanded or collapsed choice per key, set by addNotification; it survives regrouping and
     * is cleared only by onDataChanged.
     */
    private HashMap<String, Integer> groupStates = new HashMap<>();
    /**
     * Keys marked by removeNotification and read by isGroupExpanded; a key that was never marked
     * reads as not expanded.
     */
    private HashMap<String, Boolean> expandedGroups = new HashMap<>();
    /**
     * The rows the view shows, one per distinct key, ordered by each key's newest notification.
     */
    private ArrayList<NotificationGroupModel> groupData = new ArrayList<>();
    /**
     * Passed to the provider on every reload; when it is 2, events are handled only for wrappers
     * that report isForeign.
     */
    private int notifyType;
    /**
     * The flat list whose positions match the positions the event callbacks receive; it is never
     * null after construction.
     */
    private List<NotificationWrapper> notifications;

    /**
     * Values stored in groupStates; a key with no entry counts as collapsed.
     */
    private final int stateExpanded = 1;
    private final int stateCollapsed = 2;

    public NotificationPresenter(int type) {
        this.notifyType = type;
        // A null result from the provider is replaced with an empty list, so later code can use it
        // without checks.
        notifications = NotificationContentProvider.getNotificationList(type);
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        groupNotifications(notifications);
    }

    // Groups the notifications by key, newest first
    private synchronized void groupNotifications(List<NotificationWrapper> newData) {
        Logger.log(tag, "handlerNotifications start notifications size=" + newData.size());
        groupedNotifications.clear();
        groupData.clear();
        // A copy is sorted, leaving notifications in its own order so that callback positions
        // still match it.
        List<NotificationWrapper> sorted = new ArrayList<>();
        sorted.addAll(newData);
        Collections.sort(sorted, new NotificationTimeComparator());
        for (int i = 0; i < sorted.size(); i++) {
            NotificationWrapper notificationWrapper = sorted.get(i);
            Logger.log(tag, "wrapper.mapKey=" + notificationWrapper.uniqueKey);
            // Because the copy is sorted newest first, the first time a key appears it is that
            // key's newest notification, and the row takes its kind, title, package and time from
            // it. The inner loop collects every later notification with the same key. For example,
            // A at 30, B at 20 and A at 10 give row A with 2 entries and row B with 1.
            if (!groupedNotifications.containsKey(notificationWrapper.uniqueKey)) {
                List<NotificationWrapper> currentGroup = new ArrayList<>();
                currentGroup.add(notificationWrapper);
                for (int j = i + 1; j < sorted.size(); j++) {
                    NotificationWrapper next = sorted.get(j);
                    if (TextUtils.equals(notificationWrapper.uniqueKey, next.uniqueKey)) {
                        currentGroup.add(next);
                    }
                }
                NotificationGroupModel model = new NotificationGroupModel(notificationWrapper.kind, notificationWrapper.uniqueKey, notificationWrapper.title, notificationWrapper.packageName, notificationWrapper.postTime, currentGroup);
                // The null check comes first because comparing a null Integer with an int would
                // throw NullPointerException on unboxing. Expanded rows carry the full list, while
                // collapsed rows use the constructor that takes only the count.
                if (groupStates.get(notificationWrapper.uniqueKey) != null && groupStates.get(notificationWrapper.uniqueKey) == stateExpanded) {
                    model.expanded = true;
                    groupData.add(model);
                } else {
                    model.expanded = false;
                    NotificationGroupModel widget = new NotificationGroupModel(notificationWrapper.kind, notificationWrapper.uniqueKey, notificationWrapper.title, notificationWrapper.packageName, notificationWrapper.postTime, currentGroup.size());
                    widget.expanded = false;
                    groupData.add(widget);
                }
                // Recording the key here makes later notifications with the same key skip the
                // branch above.
                groupedNotifications.put(notificationWrapper.uniqueKey, currentGroup);
            }
        }
        Logger.log(tag, "handlerNotifications end msgGroupData size=" + groupData.size());
    }

    /**
     * Empties only the rows; the notifications and states remain, so the next regrouping rebuilds
     * the rows.
     */
    public void clearGroupData() {
        if (groupData != null) {
            groupData.clear();
        }
    }

    @Override
    public void onItemUpdated(NotificationWrapper wrapper, int position) {
        // For type 2, non-foreign notifications are ignored and the list is not touched.
        if (notifyType == 2 && !wrapper.isForeign()) {
            return;
        }
        if (position >= 0 && position < notifications.size()) {//原始通知作为依据
            notifications.set(position, wrapper);
            groupNotifications(notifications);
            if (getView() != null) {
                getView().onNotificationUpdate(position);
            }
        } else {
            // An out-of-range position means the local list no longer matches the event, so it is
            // replaced with a fresh list from the provider and the view reloads everything.
            notifications.clear();
            List<NotificationWrapper> latest = NotificationContentProvider.getNotificationList(notifyType);
            if (latest != null) {
                notifications.addAll(latest);
            }
            groupNotifications(notifications);
            if (getView() != null) {
                getView().onNotificationListUpdate();
            }
        }
    }

    @Override
    public void onItemRemoved(NotificationWrapper wrapper, int position) {
        if (notifyType == 2 && !wrapper.isForeign()) {
            return;
        }
        if (position >= 0 && position < notifications.size()) {
            notifications.remove(position);
            groupNotifications(notifications);
            if (getView() != null) {
                getView().onNotificationRemove(position);
            }
        } else {
            notifications.clear();
            List<NotificationWrapper> latest = NotificationContentProvider.getNotificationList(notifyType);
            if (latest != null) {
                notifications.addAll(latest);
            }
            groupNotifications(notifications);
            if (getView() != null) {
                getView().onNotificationListUpdate();
            }
        }
    }

    @Override
    public void onItemAdded(NotificationWrapper wrapper, int position) {
        Logger.log(tag, "onPosted " + notifyType + " sbn " + wrapper.toString());
        if (notifyType == 2 && !wrapper.isForeign()) {
            return;
        }
        // The position must be from 0 to the list size inclusive, because List.add throws
        // otherwise; unlike the other callbacks, there is no reload fallback here.
        notifications.add(position, wrapper);
        groupNotifications(notifications);

        if (getView() != null) {
            getView().onNotificationAdd(position);
        }
    }

    public boolean isGroupExpanded(int position) {

        // Reads expandedGroups, not groupStates, so it reflects removeNotification calls rather
        // than addNotification. A missing row, an empty key or an unmarked key gives false.
        NotificationGroupModel model = getNotificationAt(position);
        if (model == null || TextUtils.isEmpty(model.key) || expandedGroups.get(model.key) == null) {
            return false;
        }

        return expandedGroups.get(model.key);
    }


    @Override
    public List<NotificationGroupModel> getNotificationList() {
        Logger.logValues(tag, new Object[]{"getNotificationGroupData size=" + groupData.size()});
        return groupData;
    }

    @Override
    public void onDataChanged() {
        expandedGroups.clear();
        notifications.clear();
        groupedNotifications.clear();
        groupStates.clear();

        if (getView() != null) {
            getView().onNotificationClear();
        }

    }

    @Override
    public int getNotificationCount() {
        return groupData.size();
    }

    @Override
    public NotificationGroupModel getNotificationAt(int position) {
        return position < groupData.size() ? groupData.get(position) : null;
    }

    @Override
    public NotificationWrapper getNotificationWrapper(int position, int offset) {
        if (position < 0 || position >= groupData.size()) {
            return null;
        }
        NotificationGroupModel model = groupData.get(position);
        if (model == null || model.notifications == null || model.notifications.isEmpty()) {
            return null;
        }
        if (offset >= model.notifications.size() || offset < 0) {
            return null;
        }
        return model.notifications.get(offset);
    }

    @Override
    public void addNotification(NotificationGroupModel model) {

        if (model.expanded) {
            groupStates.put(model.key, stateExpanded);
        } else {
            groupStates.put(model.key, stateCollapsed);
        }

        // Both copies are shallow, so the same row objects are changed in place and any references
        // the view holds see the change.
        List<NotificationGroupModel> widgetGroupDatas = new ArrayList<>();
        widgetGroupDatas.addAll(this.groupData);
        HashMap<String, List<NotificationWrapper>> group = new HashMap<>();
        group.putAll(this.groupedNotifications);

        for (int i = 0; i < widgetGroupDatas.size(); i++) {
            NotificationGroupModel groupModel = widgetGroupDatas.get(i);
            groupModel.notifications.clear();
            groupModel.expanded = false;
            if (groupStates.get(groupModel.key) != null && groupStates.get(groupModel.key) == stateExpanded) {
                groupModel.notifications.addAll(group.get(groupModel.key));
                groupModel.expanded = true;
            }

        }
        this.groupData.clear();
        this.groupData.addAll(widgetGroupDatas);
    }

    @Override
    public void removeNotification(int position) {
        NotificationGroupModel model = getNotificationAt(position);
        if (model == null) return;
        String key = model.key;
        expandedGroups.put(key, true);
    }

    /**
     * Sorts by postTime in descending order, so newer notifications come first. Equal times
     * compare as 0, and because Collections.sort is stable, they keep their original order.
     */
    class NotificationTimeComparator implements Comparator<NotificationWrapper> {

        @Override
        public int compare(NotificationWrapper s1, NotificationWrapper s2) {
            if (s1.postTime < s2.postTime) {
                return 1;
            } else if (s1.postTime > s2.postTime) {
                return -1;
            }
            return 0;
        }
    }

}
