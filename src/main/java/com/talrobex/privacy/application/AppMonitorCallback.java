/*
 * Receives the monitor's events and hands each one to the app's lock, app-list, ad, push and
 * statistics managers. The start, resume, pause, permission-denied and destroy callbacks only log.
 * An app switch passes two gates before anything runs: a lock password must exist, and a safe app
 * reached while the permission transition screen is open is skipped. Only after both does it run
 * the lock check and load the finish ad. Package installs and removals keep AppManager and
 * AppListManager in step and may offer to lock a new app. Push reminder checks rely on
 * shouldShowStrongReminder.
 */
package com.talrobex.privacy.application;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.lib.core.data.AppLockContentProvider;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.dispatch.MonitorListener;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.ui.activity.InstallAppTipsActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.util.CommonUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.ReportScheduler;
import com.talrobex.privacy.work.appconfig.SafeAppList;
import com.talrobex.privacy.work.manager.AppListManager;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.manager.ForegroundManager;
import com.talrobex.privacy.work.newpush.PushConfig;
import com.talrobex.privacy.work.newpush.PushMgr;

/**
 * @Description 应用监听业务
 */
public class AppMonitorCallback implements MonitorListener {
    @Override
    public void onStartMonitor() {
        Log.e("devlog", "onStartMonitor");
    }

    @Override
    public void onResumeMonitor() {
        Log.e("devlog", "onResumeMonitor");
    }

    @Override
    public void onPauseMonitor() {
        Log.e("devlog", "onPauseMonitor");
    }

    @Override
    public void onUsageStatsPermissionDenied() {
        Log.e("devlog", "onUsageStatsPermissionDenied");
    }

    @Override
    public void onDestroyMonitor() {
        Log.e("devlog", "onDestroyMonitor");
    }

    /**
     * 强提醒只在隐私空间/Va应用不在前台（或处于第三方Activity解锁页面）时弹出
     */
    public boolean shouldShowStrongReminder() {
        // If either name is null the foreground state cannot be judged, so the method falls back
        // to allowing the reminder.
        String packageName = AppContext.getAppContext().getPackageName();
        String topAppPkgName = AppUtils.getTopActivityName();

        if (packageName == null || topAppPkgName == null) {
            return true;
        }
        // The app counts as shown when ForegroundManager reports foreground or when the top
        // activity name starts with the virtual client stub prefix.
        boolean isApp = ForegroundManager.isForeground() || topAppPkgName.startsWith("com.elrozo.virtual.client.stub");
        Logger.log(PushMgr.LOG_TAG, new Object[]{"隐私空间或者Va应用是否运行在前台: " + isApp});
        // This is true only when the lock is not active and the top activity is
        // PrivacySpaceLockVerifyActivity itself.
        boolean thirdPryLock = !AppLockManager.getInstance().isLockActive() && TextUtils.equals(topAppPkgName, PrivacySpaceLockVerifyActivity.class.getName());
        Logger.log(PushMgr.LOG_TAG, new Object[]{"是否是第三方Activity解锁页面：" + thirdPryLock});
        // The result is false only when the app is shown and not on that unlock page. For example,
        // foreground with thirdPryLock false gives false, foreground with thirdPryLock true gives
        // true, and not foreground always gives true.
        return !(isApp && !thirdPryLock);
    }


    @Override
    public void onSwitchApp(ComponentName preComponent, ComponentName topComponent) {
        Log.e("devlog", "onSwitchApp preComponent " + preComponent + " topComponent " + topComponent);
        // With neither a pattern nor a number password set, the method returns here, so neither
        // the lock check nor the ad load runs.
        if (TextUtils.isEmpty(AppLockDataManager.getInstance().getPatternPwd()) && TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd())) {
            return;
        }

        // topComponent must be non-null here.
        if (SafeAppList.safeApps.contains(topComponent.getPackageName()) && ActivityStack.isActivityRunning(PermissionTransitionActivity.class.getName())) {
            return;
        }

        // Status 1 means detection is on. With any other status the switch skips the lock check
        // but still reaches the ad load below.
        if (AppLockContentProvider.getStatus() == 1) {
            //检测开启，则检测应用锁
            com.talrobex.privacy.work.manager.AppLockManager.getInstance().onAppChanged(preComponent, topComponent);
        }

        AdManager.getInstance().loadFinishAd(AppContext.getCurrentContext());
    }

    @Override
    public void onPackageChanged(String action, String pkgName) {
        Log.e("devlog", "onPackageChanged action " + action + " pkgName " + pkgName);
        // action must be non-null. A removed package is dropped from both managers so their lists
        // stay matched.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            AppManager.getInstance().removeApp(pkgName);
            AppListManager.getInstance().removeApp(pkgName);
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The app's own packages, matched by prefix, are never added or offered for locking.
            if (pkgName.startsWith("com.talrobex.privacy")){
                return;
            }
            AppManager.getInstance().loadApp(pkgName);
            AppListManager.getInstance().addApp(pkgName);

            // The install tip needs reminders on, a recommended and unlocked app, and either a
            // pattern password or a number password with status 1. A pattern password alone is
            // enough even when the status is not 1. The tip is also skipped when
            // shouldSkipInstallTips and safe mode are both true.
            if (AppLockDataManager.getInstance().isRemindNewApp() && AppManager.getInstance().isRecommended(pkgName) && !AppManager.getInstance().isLocked(pkgName)
                    && (!TextUtils.isEmpty(AppLockDataManager.getInstance().getPatternPwd()) || (!TextUtils.isEmpty(AppLockDataManager.getInstance().getNumberPwd()) && AppLockContentProvider.getStatus() == 1))) {
                //显示推荐锁弹窗
                if (CommonUtils.shouldSkipInstallTips() && AppUtils.isSafeModeEnabled())
                    return;
                Log.e("devlog", "new install pkg=" + pkgName);
                // The tip activity is started from whatever context AppContext reports as current.
                AppContext.getCurrentContext().startActivity(InstallAppTipsActivity.createIntent(pkgName));
            }
        }
    }


    @Override
    public void onPushReminderCheck(int pushId) {
        Logger.log(PushMgr.LOG_TAG, new Object[]{"是否满足弹出强提醒的条件：" + shouldShowStrongReminder()});
        // The condition is evaluated a second time here. When it holds, push 88005 is sent
        // carrying the given pushId, and a show statistic is recorded.
        if (shouldShowStrongReminder()) {
            PushMgr.sendPushById(PushConfig.PUSH_ID_88005, pushId);
            StatisticsReporter.getInstance().sendStatistic("private_msg", "private_msg_special_reminder_show", false);
        }
    }


    @Override
    public void onScreenChanged(String action) {
        Log.e("devlog", "onScreenChanged " + action);
        // Screen actions go to the work-package AppLockManager, not to the lib-package one used by
        // shouldShowStrongReminder.
        com.talrobex.privacy.work.manager.AppLockManager.getInstance().onScreenChanged(action);
    }

    @Override
    public void onStartService(String channel,boolean isSticky) {
        Log.e("devlog", "+++onStartService " + channel + " pullLive "+isSticky);
        // The report scheduler is started on every call. The environment statistic is sent only
        // for sticky starts that have a non-empty channel.
        ReportScheduler.getInstance().start();
        if (isSticky && !TextUtils.isEmpty(channel)) {
            StatisticsReporter.getInstance().sendStatistic("app_env",channel, false);
        }
    }
}
