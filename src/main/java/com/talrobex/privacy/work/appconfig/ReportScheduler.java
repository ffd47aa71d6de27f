/*
 * Sends the app's environment statistics. A timer checks every five minutes whether the daily
 * service event is due, and a one-off pass retries the update, install and open events whose
 * stored flags show they were not sent. The single instance owns one Timer. start schedules the
 * periodic check and then runs the pending-event pass once on the caller's thread. Both paths
 * share isDailyReportDue, which compares today with the stored last-success timestamp.
 */
package com.talrobex.privacy.work.appconfig;

import com.talrobex.framework.utils.DateUtils2;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.stats.FirebaseTracker;
import com.talrobex.privacy.util.stats.StatisticsReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ReportScheduler {


    /**
     * Created once along with the singleton. Its thread runs the tasks scheduled by
     * startPeriodicReport, and each call to that method adds another repeating task.
     */
    private final Timer reportTimer;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static ReportScheduler instance = null;

    private ReportScheduler() {
        reportTimer = new Timer();
    }


    /**
     * 判断是日常服务打点是否到了时间
     *
     * @return true --- 需要上报
     */
    private boolean isDailyReportDue() {
        // Example: a success stored on day 40 of one year and checked on day 40 of the next year
        // differs in YEAR, so the report is due; the same day in the same year is not due.
        long lastNotifySuccTime = PrefHelper.getLong("sp_report_daily_notify_succ_timestamp", 0L);
        Calendar today = Calendar.getInstance();
        Calendar lastSucc = Calendar.getInstance();
        lastSucc.setTimeInMillis(lastNotifySuccTime);
        // Both YEAR and DAY_OF_YEAR are compared. A stored 0 maps to the epoch's day, so with no
        // success recorded it reads as due on every day.
        return today.get(Calendar.YEAR) != lastSucc.get(Calendar.YEAR)
                || today.get(Calendar.DAY_OF_YEAR) != lastSucc.get(Calendar.DAY_OF_YEAR);
    }

    public static ReportScheduler getInstance() {
        if (instance == null) {
            synchronized (ReportScheduler.class) {
                if (instance == null) {
                    instance = new ReportScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 上报本地暂存的打点
     */
    public void reportPendingEvents() {

        if (isDailyReportDue()) { //  需要上报,但是上次没上报成功，那么应该重试
            long lastNotifyFailedTime = PrefHelper.getLong("sp_report_daily_notify_failed_timestamp", 0L);
            // A zero failure timestamp means no failed attempt was recorded, so nothing is resent.
            // Otherwise the service event is sent again, dated with the failed day rather than
            // today.
            if (lastNotifyFailedTime != 0) {
                //  服务环境上报, 可能上次没有成功上报
                Calendar dailyTime = Calendar.getInstance();
                dailyTime.setTimeInMillis(lastNotifyFailedTime);
                String format = DateUtils2.formatDate(dailyTime.getTime());
                StatisticsReporter.getInstance().sendStatisticWithCheck("app_env", "service", format, true);
            }

        }

        /* 检查当前版本是更新，且没有上报更新 */
        boolean hasAppUpdateReportCache = PrefHelper.getBoolean("sp_cache_report_prefix_app_update", true);
        // Each cached-report flag defaults to true, so a missing key means nothing needs retrying;
        // only a stored false triggers a resend.
        if (!hasAppUpdateReportCache) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_update", true);
        }

        /* 检查有没有上报安装打点 */
        boolean hasAppInstallReportCache = PrefHelper.getBoolean("sp_cache_report_prefix_app_new_install", true);
        if (!hasAppInstallReportCache) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_new_install", true);
        }

        /* app_open 重试上报 */
        boolean hasAppOpenReportCache = PrefHelper.getBoolean("sp_cache_report_prefix_app_open", true);
        if (!hasAppOpenReportCache) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_open", true);
        }


    }


    /**
     * 启动定时任务，每5分钟检查一次日常服务打点
     */
    public void startPeriodicReport() {

        FirebaseTracker.getInstance().logServiceStart();

        // The first run comes 5 seconds after scheduling, then every 300,000 ms. Each run sends
        // the service event, dated today, only while isDailyReportDue returns true.
        reportTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // 日常上报-- 服务环境 5分钟检查一次
                if (isDailyReportDue()) {
                    String format = DateUtils2.formatDate(new Date());
                    StatisticsReporter.getInstance().sendStatisticWithCheck("app_env", "service", format, true);
                    FirebaseTracker.getInstance().logServiceAlive();
                }

            }
        }, 5 * 1000L, 5 * 60 * 1000L);
    }

    /**
     * 启动循环上报和上报待定事件
     */
    public void start() {

        // 启动打点
        startPeriodicReport();

        // 上报 Pending 事件
        reportPendingEvents();
    }

    /**
     * 上报 App open
     * @param from 来源
     *
     */
    public void reportAppOpen(String from) {
        // Unlike the retries in reportPendingEvents, this send passes the from value as extra
        // data.
        FirebaseTracker.getInstance().logMainOpen();
        StatisticsReporter.getInstance().sendStatisticWithExtra("app_env", "app_open", from, true);
    }

}
