/*
 * The presenter owns a list of NotificationGroupModel groups. It also extends
 * NotificationActionListener, so it receives notification actions too. The view gets callbacks by
 * index for add, remove and update, plus whole-list clear and refresh. Single entries are reached
 * by group and child position through getNotificationWrapper.
 */
package com.talrobex.privacy.work.contract;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.listener.NotificationActionListener;
import com.talrobex.privacy.work.model.NotificationGroupModel;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.List;

public interface NotificationContract {
    interface Presenter extends NotificationActionListener {
        List<NotificationGroupModel> getNotificationList();
        NotificationGroupModel getNotificationAt(int index);
        NotificationWrapper getNotificationWrapper(int groupPosition, int childPosition);
        int getNotificationCount();
        void addNotification(NotificationGroupModel notificationGroupModel);
        /**
         * Removal is by index into the group list, matching the index given to
         * onNotificationRemove.
         */
        void removeNotification(int index);
    }

    interface View extends BaseView {
        void onNotificationAdd(int index);
        void onNotificationRemove(int index);
        void onNotificationUpdate(int index);
        void onNotificationClear();
        void onNotificationListUpdate();
    }
}
