/*
 * Supplies a sync service with the notification it shows, together with the id for that
 * notification.
 */
package com.talrobex.cloudbackup.data;

import android.app.Notification;
import android.content.Context;

/**
 * 同步服务的通知提供者
 */
public interface SyncNotificationProvider {
    /**
     * 创建通知
     */
    Notification createNotification(Context context);

    /**
     * 显示通知
     */
    void showNotification(Context context);


    int getNotificationId();
}
