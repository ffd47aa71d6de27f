/*
 * Decides which status-bar notifications to intercept and drives their cancel-and-store pipeline.
 * handleNotification and handleNotifications first require the filter to be enabled.
 * filterNotification then matches a notification's package against two '#'-separated package lists
 * cached in static sets, which are reloaded when the config dirty flag reads 1. Each match queues
 * a NotificationCancelTask on a single-thread executor. The task broadcasts a cancel request and
 * posts MSG_SAVE_NOTIFICATION to a main-looper Handler, which stores the wrapper through
 * NotificationContentProvider and advances the NotificationCounter. The class is a lazily created
 * singleton, and release() tears down its state and the instance so the next getInstance builds a
 * new one.
 */
package com.talrobex.privacy.notification.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.LogUtil;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.NotificationCancelModel;
import com.talrobex.privacy.work.model.NotificationWrapper;

import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationManagerCore {

    /**
     * Broadcast sent by NotificationCancelTask, carrying a NotificationCancelModel under
     * KEY_NOTIFICATION_EXTRA.
     */
    public static final String ACTION_CANCEL_NOTIFICATION = "action_cancel_notification";
    public static final String KEY_NOTIFICATION_EXTRA = "key_notification_extra";
    public static final String ACTION_CLEAN_DESTROY = "notification_clean_destory";

    /**
     * Message codes read by NotificationHandler. Save expects a NotificationWrapper as obj, remove
     * expects a String, and count-limited needs no obj.
     */
    private static final int MSG_SAVE_NOTIFICATION = 1;
    private static final int MSG_COUNT_LIMITED = 2;
    private static final int MSG_REMOVE_NOTIFICATION = 3;

    /**
     * These equal the Android Notification flag bits FLAG_NO_CLEAR (0x20), FLAG_LOCAL_ONLY (0x100)
     * and FLAG_ONGOING_EVENT (0x2).
     */
    public static final int FLAG_NO_CLEAR = 0x00000020;
    public static final int FLAG_LOCAL_ONLY = 0x00000100;
    public static final int FLAG_ONGOING_EVENT = 2;


    /**
     * Created and read under the class lock in getInstance, and set back to null by release().
     */
    private static NotificationManagerCore instance = null;
    /**
     * 白名单app集合
     */
    private static final HashSet<String> whiteListPackages = new HashSet<>();


    /**
     * 黑名单app集合
     */
    private static final HashSet<String> blackListPackages = new HashSet<>();

    /**
     * 操作线程
     */

    private ExecutorService executor;
    /**
     * 解析预处理消息处理
     */
    private NotificationHandler handler;

    /**
     * Set true by init and false by release(). While false, NotificationHandler drops every
     * message still in the queue.
     */
    private boolean running = false;

    private NotificationCounter counter;

    private static final String HTC_MANUFACTURER = "htc";

    /**
     * Used only by saveNotification for the evening reset of dailyCount.
     */
    private long lastResetTime = 0;
    private int dailyCount = 0;

    /**
     * Returns false below API 18. Otherwise it is true if either the system-app or the hidden-app
     * private-message switch is on.
     */
    public static boolean isFilterEnabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }


        return NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually()
                || NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually();
    }

    /**
     * The same test as isFilterEnabled, without the API-level check.
     */
    public static boolean isFilterConfigured() {

        return NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually()
                || NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually();
    }

    /**
     * Requires API 19 or higher and the clean setting to be enabled.
     */
    public static boolean isServiceAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (!NotificationServiceConfigManager.isCleanEnabled()) {
            return false;
        }
        return true;
    }

    private boolean shouldHandle() {
        return isFilterEnabled();
    }

    public static NotificationManagerCore getInstance() {
        synchronized (NotificationManagerCore.class) {
            if (instance == null) {
                instance = new NotificationManagerCore();
            }
            return instance;
        }
    }


    /**
     * The counter must exist before init, since handler messages produced later call into it.
     */
    private NotificationManagerCore() {
        counter = new NotificationCounter();
        init();
    }

    /**
     * 退出清理数据
     */

    public void release() {
        // After this runs, pending handler messages are dropped because running is false. A cancel
        // task still running sees a null handler and skips the save. A later getInstance creates a
        // fresh instance and runs init again.
        whiteListPackages.clear();
        NotificationContentProvider.clearNotificationList();

        running = false;
        executor = null;
        handler = null;
        counter = null;
        instance = null;
    }

    /**
     * The handler is bound to the main looper, so saving and removal run on the main thread. The
     * single-thread executor runs cancel tasks one at a time, in the order they were submitted.
     */
    private void init() {
        running = true;
        handler = new NotificationHandler(Looper.getMainLooper());
        IntentFilter destroyFilter = new IntentFilter();
        destroyFilter.addAction(ACTION_CLEAN_DESTROY);
        executor = Executors.newSingleThreadExecutor();

        // When the dirty mode is non-zero, the white list is preloaded from the '#'-separated
        // setting, for example "a#b" gives {a, b}. This does not reset the mode; that happens in
        // isInWhiteList.
        int mode = NotificationServiceConfigManager.getCleanConfigDirty();
        if (mode != 0) {
            String valueStrings = NotificationServiceConfigManager.getSystemAppShowList();
            whiteListPackages.clear();
            if (!TextUtils.isEmpty(valueStrings)) {
                String[] pkgs = valueStrings.split("#");
                for (String pkg : pkgs) {
                    whiteListPackages.add(pkg);
                }
            }
        }

        // The same preload for the hidden-app list, driven by its own dirty mode.
        mode = NotificationServiceConfigManager.getCleanHideAppDirty();
        if (mode != 0) {
            String valueStrings = NotificationServiceConfigManager.getHideAppShowList();
            blackListPackages.clear();
            if (!TextUtils.isEmpty(valueStrings)) {
                String[] pkgs = valueStrings.split("#");
                for (String pkg : pkgs) {
                    blackListPackages.add(pkg);
                }
            }
        }


    }

    /**
     * 保存消息并更新计数
     */

    private void saveNotification(NotificationWrapper sbnWrapper) {


        // Stores the wrapper through the provider first, so the unread count read by
        // checkAndNotify already includes it.
        NotificationContentProvider.postNotification(sbnWrapper);

        counter.checkAndNotify();


        // dailyCount grows on each save. During the hour 20:00 to 20:59 it resets at most once,
        // because a new reset needs 8,640,000 ms (2.4 h) since the last one. Example: a save at
        // 20:05 with lastResetTime 0 resets it; a save at 20:30 is only 25 minutes later, so it
        // returns early and keeps the increment.
        if (dailyCount < Integer.MAX_VALUE) {
            ++dailyCount;
            Calendar cal = Calendar.getInstance();
            int curHour = cal.get(Calendar.HOUR_OF_DAY);

            if (curHour == 20) {
                if (lastResetTime != 0) {

                    if (System.currentTimeMillis() - lastResetTime < 8640000L) {
                        return;
                    }
                }
                dailyCount = 0;
                lastResetTime = System.currentTimeMillis();
            }

        }
    }

    private void submitCancelTask(StatusBarNotification sbn) {
        NotificationCancelTask ncTask = new NotificationCancelTask(sbn);
        executor.submit(ncTask);
    }

    /**
     * Returns true only when the package matched a list and a cancel task was queued. Once the
     * provider already holds 100 or more stored notifications, it first posts MSG_COUNT_LIMITED so
     * the main thread asks the provider to drop old entries.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean filterNotification(StatusBarNotification sbn) {
        if (sbn == null) {
            return false;
        }
        // This resolved package may differ from sbn.getPackageName(). The white-list check accepts
        // only the case where the two are equal, and the black-list check only the case where they
        // differ.
        String pkg = NotificationHelper.getNotificationPackage(sbn);
        if (TextUtils.isEmpty(pkg)) {
            // 没有包名
            return false;
        } else if (!isInWhiteList(pkg, sbn) && !isInBlackList(pkg, sbn)) {
            logFilter("NotificationFilter", "white list  contains");
            return false;
        }

        if (NotificationContentProvider.getNotificationCount() >= 100) {
            handler.obtainMessage(MSG_COUNT_LIMITED).sendToTarget();
        }
        submitCancelTask(sbn);
        return true;
    }

    private void doRemoveNotification(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // The removal key sent to the provider is the package name with "1" appended, not the bare
        // package name.
        NotificationContentProvider.removeNotification(pkgName + "1");
        // 更新
        KeepAliveNotification.getInstance().updateNotification();
    }

    public void clearNotifications() {
        NotificationContentProvider.clearNotificationList();
    }

    /**
     * Returns false for an empty package, a package that differs from the posting package, a
     * disabled system-app switch, or this app's own package. Dirty mode 1 reloads the set
     * (skipping empty entries) and then stores mode 2, so the reload happens once per change.
     */
    @RequiresApi(18)
    private boolean isInWhiteList(String pkgName, StatusBarNotification sbn) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        if (!pkgName.equals(sbn.getPackageName())) {
            return false;
        }

        if (!NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually()) {
            return false;
        }

        if (pkgName.equals(AppContext.getContext().getPackageName())) {
            return false;
        }

        int mode = NotificationServiceConfigManager.getCleanConfigDirty();
        // 状态为1时重新读取名单, 读取后置为2
        if (mode == 1) {
            String pkgs = NotificationServiceConfigManager.getSystemAppShowList();
            whiteListPackages.clear();
            if (!TextUtils.isEmpty(pkgs)) {
                String[] ps = pkgs.split("#");
                for (String pkg : ps) {
                    if (!TextUtils.isEmpty(pkg)) {
                        whiteListPackages.add(pkg);
                    }
                }
            }
            NotificationServiceConfigManager.setCleanConfigDirty(2);
        }

        if (whiteListPackages.size() == 0 &&
                NotificationServiceConfigManager.getCleanConfigDirty() == 0) {
            return false;
        }

        return whiteListPackages.contains(pkgName);
    }

    /**
     * Counts how many notifications in the batch were intercepted and stores that count in the
     * counter. The count is left unchanged when nothing matched. Null entries, notifications
     * without a Notification, and notifications with no-clear or ongoing flags are skipped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void handleNotifications(StatusBarNotification[] sbns) {

        if (!shouldHandle()) {
            return;
        }
        if (sbns == null) {
            return;
        }

        int count = 0;

        for (StatusBarNotification sbn : sbns) {
            if (sbn != null && sbn.getNotification() != null) {
                LogUtil.e("handleStatusNotification : " + sbn.getNotification());
                if (!hasCancelFlag(sbn.getNotification().flags)) {
                    if (filterNotification(sbn)) {
                        count++;
                    }
                }
            }
        }
        if (count != 0) {
            counter.setCount(count);
        }
    }

    /**
     * Sets the counter to 1 on a match, so the save that follows triggers checkAndNotify's notify
     * path. Unlike the batch method, it does not test hasCancelFlag itself.
     */
    public boolean handleNotification(StatusBarNotification sbn) {
        if (!shouldHandle()) {
            return false;
        }

        if (filterNotification(sbn)) {
            counter.setCount(1);
            return true;
        }
        return false;
    }


    /**
     * Mirrors isInWhiteList for the hidden-app list, using its own switch and dirty flag. It
     * accepts only packages that differ from sbn.getPackageName().
     */
    @RequiresApi(18)
    private boolean isInBlackList(String pkgName, StatusBarNotification sbn) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        if (pkgName.equals(sbn.getPackageName())) {
            return false;
        }
        if (!NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually()) {
            return false;
        }

        if (pkgName.equals(AppContext.getContext().getPackageName())) {
            return false;
        }

        int mode = NotificationServiceConfigManager.getCleanHideAppDirty();
        // 状态为1时重新读取名单, 读取后置为2
        if (mode == 1) {
            String pkgs = NotificationServiceConfigManager.getHideAppShowList();
            blackListPackages.clear();
            if (!TextUtils.isEmpty(pkgs)) {
                String[] ps = pkgs.split("#");
                for (String pkg : ps) {
                    if (!TextUtils.isEmpty(pkg)) {
                        blackListPackages.add(pkg);
                    }
                }
            }
            NotificationServiceConfigManager.setCleanHideAppDirty(2);
        }

        if (blackListPackages.size() == 0 &&
                NotificationServiceConfigManager.getCleanHideAppDirty() == 0) {
            return false;
        }

        return blackListPackages.contains(pkgName);
    }


    /**
     * Posts the package to the main-looper handler, so the removal and the keep-alive update run
     * on the main thread.
     */
    public void postRemoval(String pkgName) {
        handler.obtainMessage(MSG_REMOVE_NOTIFICATION, pkgName).sendToTarget();
    }


    private static void logFilter(String tag, String message) {

    }

    /**
     * Runs on the main looper and ignores every message once running is false. A message is acted
     * on only when its what code and obj type both match.
     */
    final class NotificationHandler extends Handler {
        public NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }

            if (msg.what == MSG_COUNT_LIMITED) {
                NotificationManagerCore.this.removeOldNotifications();
            }

            if (msg.obj instanceof NotificationWrapper) {
                NotificationWrapper sbnWrapper = (NotificationWrapper) msg.obj;
                switch (msg.what) {
                    case MSG_SAVE_NOTIFICATION:
                        NotificationManagerCore.this.saveNotification(sbnWrapper);
                        break;
                }
            }


            if (msg.obj instanceof String) {
                if (msg.what == MSG_REMOVE_NOTIFICATION) {
                    String pkgName = (String) msg.obj;
                    NotificationManagerCore.this.doRemoveNotification(pkgName);
                }
            }
        }
    }

    private void removeOldNotifications() {
        NotificationContentProvider.removeOldNotifications();
    }

    /**
     * Runs on the executor thread. It builds the wrapper off the main thread and then hands it
     * back to the main thread through the handler.
     */
    private final class NotificationCancelTask implements Runnable {
        StatusBarNotification notification;

        NotificationCancelTask(StatusBarNotification notification) {
            this.notification = notification;
        }

        @Override
        public void run() {
            NotificationWrapper sbnWrapper = new NotificationWrapper(notification);

            // 空的通知,忽略
            if (sbnWrapper.isBlank()) {
                return;
            }
            Intent cancelIntent = new Intent(ACTION_CANCEL_NOTIFICATION);
            NotificationCancelModel notiModel = new NotificationCancelModel();
            // The notification key is stored in the packageName field and needs API 20. On API 18
            // and up, title receives the resolved package name and cancelType receives the
            // wrapper's kind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                notiModel.packageName = notification.getKey();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notiModel.id = notification.getId();
                notiModel.title = NotificationHelper.getNotificationPackage(notification);
                notiModel.tag = notification.getTag();
                notiModel.cancelType = sbnWrapper.kind;
            }

            cancelIntent.putExtra(KEY_NOTIFICATION_EXTRA, notiModel);
            // The broadcast reaches only receivers that hold the named permission.
            AppContext.getContext().sendBroadcast(cancelIntent,
                    "com.talrobex.privacy.notification.permission.COMMON");

            // The field is copied to a local because release() may set it to null on another
            // thread. In that case the save is skipped.
            NotificationHandler h = handler;
            if (h == null) {
                return;
            }
            Message message = h.obtainMessage(MSG_SAVE_NOTIFICATION,
                    sbnWrapper);
            // 发送消息给Handler处理
            message.sendToTarget();
        }
    }

    /**
     * True when either the no-clear bit or the ongoing bit is set. For example, flags 0x22 returns
     * true, while 0x100 (local-only alone) returns false.
     */
    public static final boolean hasCancelFlag(int flags) {
        if ((flags & FLAG_NO_CLEAR) == FLAG_NO_CLEAR) {
            return true;
        }

        if ((flags & FLAG_ONGOING_EVENT) == FLAG_ONGOING_EVENT) {
            return true;
        }

        return false;
    }


    /**
     * Counts down the saves left in the current batch. For a batch of 3 matches, count is set to
     * 3; the first save lowers it to 2, the second to 1, and the third sees 1 and updates the
     * keep-alive notification. The count then stays at 1, so every later save also notifies until
     * setCount changes it.
     */
    private final class NotificationCounter {
        AtomicInteger count = new AtomicInteger(0);

        synchronized void setCount(int count) {
            this.count.set(count);
        }

        synchronized void checkAndNotify() {
            if (count.get() == 1) {
                // The statistic is sent only when the provider reports unread notifications.
                if (NotificationContentProvider.getUnReadNotificationCount() > 0) {
                    StatisticsReporter.getInstance().sendStatistic("private_msg",
                            "private_msg_notification_bar_show", false);
                }
                KeepAliveNotification.getInstance().updateNotification();
            } else {
                count.decrementAndGet();
            }
        }
    }
}
