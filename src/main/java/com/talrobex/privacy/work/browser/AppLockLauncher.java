/*
 * Starts the app-lock flow from an activity. launchAppLock first wakes the monitor service with a
 * fixed tag, then routeToAppLock chooses the screen from two stored settings. A finished init
 * opens the main lock screen for the given package. Otherwise the guide is shown until its flag is
 * set, and after that the init screen is shown.
 */
package com.talrobex.privacy.work.browser;

import android.app.Activity;
import android.content.Intent;

import com.talrobex.privacy.lib.core.service.MonitorAppService;
import com.talrobex.privacy.ui.activity.lock.AppLockGuideActivity;
import com.talrobex.privacy.ui.activity.lock.AppLockInitActivity;
import com.talrobex.privacy.ui.activity.lock.AppLockMainActivity;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.AppLockSettings;

public class AppLockLauncher {
    /**
     * 唤醒服务后再启动应用锁
     */
    private static final String WAKE_TAG = "waked_by_splash_activity_start_service";

    private static void openAppLockMain(Activity activity, String pkg) {
        activity.startActivity(AppLockMainActivity.getIntent(activity, pkg));
    }

    public static void launchAppLock(Activity activity, String pkg) {
        // 唤醒service
        MonitorAppService.wakeService(activity, WAKE_TAG);
        routeToAppLock(activity, pkg);
    }

    /**
     * The checks run in order, so a finished init wins even when the guide flag is unset. Only the
     * guide branch reports a statistic, and only the main screen receives pkg.
     */
    private static void routeToAppLock(Activity activity, String pkg) {
        if (AppLockSettings.isInitAppFinish()) {
            openAppLockMain(activity, pkg);
        } else if (!AppLockSettings.isAppLockGuide()) {
            StatisticsReporter.getInstance().sendStatistic("app_lock", "guide_1intro_show", false);
            openGuide(activity);
        } else {
            openInit(activity);
        }
    }

    private static void openGuide(Activity activity) {
        activity.startActivity(new Intent(activity, AppLockGuideActivity.class));
    }

    private static void openInit(Activity activity) {
        activity.startActivity(new Intent(activity, AppLockInitActivity.class));
    }
}
