/*
 * Runs as the system notification listener. It hands notifications posted by other apps to a
 * shared filter, keeps the app's own non-lock notifications in sync when it connects, and cancels
 * notifications on request. onCreate registers a permission-guarded broadcast receiver and wakes
 * the monitor service. That receiver either cancels the notification described by a
 * NotificationCancelModel or resyncs active notifications and refreshes the keep-alive
 * notification. On Android 7.0 and 7.1, when the device needs it, attachBaseContext moves the base
 * service's handler onto a private thread through reflection.
 */
package com.talrobex.privacy.notification;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.lib.device.DeviceUtil;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.notification.filter.NotificationFilterHolder;
import com.talrobex.privacy.work.model.NotificationCancelModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

    private static final String TAG = "NotificationListener";

    public static final String ACTION_ENABLE_NOTIFICATION
            = "action_enable_notification";
    /**
     * 接收广播所需的权限名称
     */
    public static final String PERMISSION_COMMON
            = "com.talrobex.privacy.notification.permission.COMMON";
    /**
     * Boolean extra sent with ACTION_ENABLE_NOTIFICATION: true triggers a full resync, while false
     * only refreshes the keep-alive notification.
     */
    public static final String KEY_ENABLE_NOTIFICATION = "key_enable_notification";

    public static final String EXTRA_WAKE_REASON = "waked_by_notification_start_service";

    /**
     * Registered once in onCreate and released in onDestroy; the null check keeps it from being
     * registered twice.
     */
    private ActionReceiver receiver;
    // For Android 7.0
    private HandlerThread handlerThread;
    /**
     * The base service's handler, read by reflection; it is only set on 7.0 and 7.1 when the fix
     * applies.
     */
    private Handler handler;


    /**
     * The app's own lock notifications carry an int extra under "key_lock_notification_type", and
     * the values 1, 2 and 3 mark them. A missing key reads as 0 from Bundle.getInt, so unmarked
     * notifications give false. Null input also gives false, as does any API level below KitKat,
     * where extras are not read.
     */
    private boolean isLockNotification(StatusBarNotification sbn) {
        if (sbn != null && sbn.getNotification() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Bundle bundle = sbn.getNotification().extras;
                if (bundle != null) {
                    int type = bundle.getInt("key_lock_notification_type");
                    Logger.log(TAG, "type=" + type);
                    if (type == 1||type == 3||type == 2) {
                        return true;
                    }
                    return false;
                }
                Logger.log(TAG, "bundle is null");
            }
        } else {
            Logger.log(TAG, "sbn=null || sbn.getNotification()==null");
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    protected void attachBaseContext(Context newBase) {
        // Without the fix the service attaches normally and no handler thread exists, so onDestroy
        // has nothing to quit.
        if (!DeviceUtil.needHandlerFix()) {
            super.attachBaseContext(newBase);
            return;
        }
        int api = Build.VERSION.SDK_INT;
        //for android 7的特殊处理
        if (api == Build.VERSION_CODES.N || api == Build.VERSION_CODES.N_MR1) {
            // The thread is started before getLooper is called below, since a HandlerThread only
            // has a looper once it runs.
            handlerThread = new HandlerThread("NotificationListenerThread");
            handlerThread.start();
            super.attachBaseContext(newBase);
            try {
                Field fieldHandler = NotificationListenerService.class.getDeclaredField("mHandler");
                fieldHandler.setAccessible(true);
                // Replacing the handler's looper and queue fields makes the messages it dispatches
                // run on NotificationListenerThread instead of its original looper. If a field is
                // missing or not accessible, the exception is only printed and the handler keeps
                // its original looper.
                handler = (Handler) fieldHandler.get(this);
                setPrivateField(handler, Handler.class, "mLooper", handlerThread.getLooper());
                setPrivateField(handler, Handler.class, "mQueue", handlerThread.getLooper().getQueue());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (receiver == null) {
            receiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter("action_cancel_notification");
            filter.addAction(ACTION_ENABLE_NOTIFICATION);
            // Only senders holding PERMISSION_COMMON can deliver these actions. The null scheduler
            // makes onReceive run on the main thread.
            registerReceiver(receiver, filter, PERMISSION_COMMON, null);
        }
        Logger.log("MonitorAppService", "start Service from NotificationListener");
        // Each onCreate wakes MonitorAppService and passes EXTRA_WAKE_REASON as the reason.
        MonitorAppService.wakeService(PrivacySpaceApplication.context(), EXTRA_WAKE_REASON);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        try {
            // Clearing is wrapped so that a failure there still lets the receiver be unregistered
            // and the thread be stopped below.
            NotificationContentProvider.clearNotificationList();
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (handlerThread != null) {
            // quitSafely still delivers messages that are already due before the looper stops.
            handlerThread.quitSafely();
            handlerThread = null;
        }

    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.log(TAG, "onListenerConnected");
        // When the filter reports the service as switched off, connecting refreshes nothing.
        boolean enabled = NotificationFilterHolder.getFilter().isNotificationServiceEnabled();
        if (!enabled) {
            return;
        }
        refreshOwnNotifications();
    }




    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger.log(TAG, "onListenerDisconnected");
        NotificationContentProvider.clearNotificationList();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.logArgs(TAG, new Object[]{"onNotificationPosted " + sbn});


        boolean noticeSwitch = NotificationFilterHolder.getFilter().isNotificationServiceEnabled();

        String pkg = NotificationHelper.getNotificationPackage(sbn);
        // The app's own lock notifications are dropped first, whether or not the switch is on;
        // every other notification is dropped later when the switch is off.
        if (TextUtils.equals(pkg, getPackageName())) {
            if (isLockNotification(sbn)) {
                return;
            }
        }
        if (!noticeSwitch) {
            return;
        }
        try {
            // A null notification record, a null notification, or a null or empty package each
            // stop here, before the filter sees anything.
            if (null == sbn || sbn.getNotification() == null) {
                return;
            }

            if (TextUtils.isEmpty(pkg)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int notificationFlags = sbn.getNotification().flags;
        // Notifications whose flags match the filter's cancel flags never reach
        // handleNotification.
        if (NotificationFilterHolder.getFilter().hasCancelFlag(notificationFlags)) {
            // 不是正常通知 直接return
            return;
        }

        NotificationFilterHolder.getFilter().handleNotification(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.logArgs(TAG, new Object[]{"onNotificationRemoved " + sbn});
    }

    /**
     * 反射设置私有变量
     */
    private static void setPrivateField(Object object, Class<?> clazz
            , String fieldName, Object value)
            throws NoSuchFieldException, IllegalArgumentException,
            IllegalAccessException {

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }


    /**
     * Handles the two actions registered in onCreate. A null intent or any other action does
     * nothing.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_cancel_notification".equals(intent.getAction())) {
                    Parcelable parcelable = intent
                            .getParcelableExtra("key_notification_extra");
                    // A missing extra, or one of another Parcelable type, is ignored.
                    if (parcelable != null
                            && parcelable instanceof NotificationCancelModel) {
                        NotificationCancelModel model = (NotificationCancelModel) parcelable;
                        cancelNotificationModel(model);
                    }
                } else if(ACTION_ENABLE_NOTIFICATION.equals(intent.getAction())){
                    // Both branches refresh the keep-alive notification. Only an explicit true
                    // extra first hands all active notifications to the filter, and a missing
                    // extra counts as false.
                    if(intent.getBooleanExtra(KEY_ENABLE_NOTIFICATION, false)){
                        syncActiveNotifications();
                        KeepAliveNotification.getInstance().updateNotification();
                    }else{
                        KeepAliveNotification.getInstance().updateNotification();
                    }
                }
            }
        }
    }

    /**
     * From Lollipop on, the model's packageName field holds the notification key, which is used by
     * the single-key cancel. Below Lollipop, title holds the package name and is passed with tag
     * and id to the older overload. Any exception is printed and swallowed.
     */
    private void cancelNotificationModel(NotificationCancelModel model) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 21以上的通过key
                cancelNotification(model.packageName);
            } else {
                cancelNotification(model.title, model.tag, model.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only plain notifications, those without a custom contentView, are cancelled. The model is
     * filled the way cancelNotificationModel reads it: the key on API 20 and above, and the
     * package, id and tag on API 18 and above.
     */
    private void cancelPlainNotification(StatusBarNotification sbn) {
        if (sbn != null) {// 过滤通用通知
            boolean isPlain = true;
            if (sbn.getNotification().contentView != null) {
                isPlain = false;
            }
            if (!isPlain) {
                return;
            }
            NotificationCancelModel model = new NotificationCancelModel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                model.packageName = sbn.getKey(); // 需要cancel的通知KEY
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                model.id = sbn.getId(); // 通知ID
                model.title = sbn.getPackageName();// 从通知拿不到通知title，使用packagename替代
                model.tag = sbn.getTag(); // 通知tag
            }
            cancelNotificationModel(model);
        }
    }

    /**
     * 通过NotificationListenerService.getActiveNotifications()同步所有通知
     * 之后使用加到filter中
     */
    private boolean syncActiveNotifications() {
        // Returns true only when at least one active notification was passed to the filter. A null
        // or empty array, or an exception, gives false.
        StatusBarNotification[] statusBarNotifications = null;
        try {
            statusBarNotifications = getActiveNotifications();
            if (statusBarNotifications != null && statusBarNotifications.length > 0) {
                NotificationFilterHolder.getFilter().handleNotifications(statusBarNotifications);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取自己的活动通知并刷新到filter中
     */
    private void refreshOwnNotifications() {
        // If getActiveNotifications throws, the array stays null, and the finally block then uses
        // an empty array. The filter is therefore still called, with an empty array, instead of
        // being skipped. Only the app's own notifications, minus lock notifications, are passed
        // on.
        StatusBarNotification[] statusBarNotifications = null;
        try {
            statusBarNotifications = getActiveNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 无论如何都要刷新
            if (statusBarNotifications == null) {
                statusBarNotifications = new StatusBarNotification[0];
            }
            List<StatusBarNotification> notifications = new ArrayList<StatusBarNotification>();
            for (StatusBarNotification sbn : statusBarNotifications) {
                if (TextUtils.equals(sbn.getPackageName(), getPackageName())) {
                    if (isLockNotification(sbn)) {
                        continue;
                    }
                    notifications.add(sbn);
                }
            }
            NotificationFilterHolder.getFilter().handleNotifications(notifications.toArray(new StatusBarNotification[0]));
        }
    }

}
