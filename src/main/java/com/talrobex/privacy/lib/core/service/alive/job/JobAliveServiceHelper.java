package com.talrobex.privacy.lib.core.service.alive.job;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class JobAliveServiceHelper {
    public static final String LOG_TAG = "JobAliveServiceHelper";

    // Job IDs for different JobInfo.
    public static final int JOB_ID_PERIODIC = 1;
    public static final int JOB_ID_CHARGING = 2;
    public static final int JOB_ID_IDLE = 3;
    public static final int JOB_ID_NETWORK = 4;

    private static final String WAKE_PREFIX = "waked_by_jobSchedule_for_";

    public static final String KEY_WAKE_MSG = "wake_msg";
    public static final String KEY_WAKE_STATIS = "wake_statis";

    /**
     * Both values mean eight hours: 1000*60*60*8 = 28,800,000 ms for JobInfo, and 60*60*8 = 28,800
     * s for addPeriodicSync, which takes seconds.
     */
    private static final int PERIOD_MILLIS = 1000 * 60 * 60 * 8;
    private static final int PERIOD_SECONDS = 60 * 60 * 8;
    private static final String SYNC_AUTHORITY = "com.talrobex.privacy.daemon.provider";
    private static final String ACCOUNT_TYPE = "com.talrobex.privacy.daemon";
    private static final String ACCOUNT_NAME = "Privacy Space";

    /**
     * @param am   用于查询账号的AccountManager
     * @param name 要查找的账号名字
     * @return 是否有相应名称的账号
     */
    private static boolean hasAccount(AccountManager am, String name) {
        // A null manager or an empty name counts as not found.
        if (am == null || TextUtils.isEmpty(name)) {
            return false;
        }
        Account[] accounts = null;
        try {
            accounts = am.getAccountsByType(ACCOUNT_TYPE);
        } catch (Exception e) {
            // Any exception from the lookup also counts as not found, so the caller goes on to add
            // the account.
            return false;
        }
        if (accounts == null) {
            return false;
        }
        for (Account acc : accounts) {
            // Names are compared without regard to case, so "privacy space" also matches
            // ACCOUNT_NAME.
            if (acc != null && name.equalsIgnoreCase(acc.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加同步账号，并开启自动同步和周期同步
     */
    public static void setupSyncAccount(Context context) {
        // The Account is built before the check because the sync calls below need it even when the
        // account already exists.
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            if (accountManager != null && !hasAccount(accountManager, ACCOUNT_NAME)) {
                // Added with an empty password and no user data, and only when missing, so
                // repeated calls do not add a second copy.
                accountManager.addAccountExplicitly(account, "", null);
            }
            ContentResolver.setSyncAutomatically(account, SYNC_AUTHORITY, true);
            // If a periodic sync with the same account, authority and extras already exists, the
            // platform updates its period instead of adding another one.
            ContentResolver.addPeriodicSync(account, SYNC_AUTHORITY, new Bundle(), PERIOD_SECONDS);
        } catch (Exception e) {
            // An exception is printed and goes no further, and any steps after the failed one are
            // skipped.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void scheduleAllJobs(Context context) {
        // Jobs need API 21, so on older releases this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        scheduleJob(JOB_ID_PERIODIC, context);
        scheduleJob(JOB_ID_CHARGING, context);
        scheduleJob(JOB_ID_IDLE, context);
        scheduleJob(JOB_ID_NETWORK, context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void scheduleJob(int jobId, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(), JobAliveService.class.getName()));

        switch (jobId) {
            case JOB_ID_PERIODIC: {
                builder.setPeriodic(PERIOD_MILLIS);
                break;
            }
            case JOB_ID_CHARGING: {
                builder.setMinimumLatency(PERIOD_MILLIS);
                builder.setRequiresCharging(true);
                break;
            }
            case JOB_ID_IDLE: {
                builder.setMinimumLatency(PERIOD_MILLIS);
                builder.setRequiresDeviceIdle(true);
                break;
            }
            case JOB_ID_NETWORK: {
                builder.setMinimumLatency(PERIOD_MILLIS);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                break;
            }
        }
        // Persisted jobs are kept across reboots; the platform only allows this if the app holds
        // RECEIVE_BOOT_COMPLETED.
        builder.setPersisted(true);
        scheduler.schedule(builder.build());
    }

    /**
     * Below API 21 this does nothing. The component state is set first, so when enabling, the job
     * service is already enabled before jobs that point at it are scheduled.
     */
    public static void setJobsEnabled(boolean enabled, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            setServiceEnabled(context, enabled);
        } catch (Throwable e) {
        }
        if (enabled) {
            try {
                scheduleAllJobs(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // cancelAll removes every job this app has scheduled, not just the four IDs above;
                // if the scheduler is null, the call throws and the catch handles it.
                scheduler.cancelAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enable/Disable the JobService component without killing the app.
     */
    private static void setServiceEnabled(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context.getPackageName(), JobAliveService.class.getName());
        if (pm != null) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(cn,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
