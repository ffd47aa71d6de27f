/*
 * Long-running foreground service that checks the top activity every 200 ms on a background thread
 * and dispatches an app-switch event through DispatchContentProvider when the foreground package
 * changes, ignoring listed splash and ad activities. onCreate enters the foreground, enables the
 * job and sync-account wakers, starts MonitorStateManager, registers the screen and package
 * receivers, starts the thread and sets a 15-minute heartbeat alarm. Each onStartCommand sends a
 * liveness record, refreshes the heartbeat, hands the intent to the state manager and pauses or
 * resumes the thread from the status extra. onDestroy undoes this setup, stops the thread and
 * requests a restart.
 */
package com.talrobex.privacy.lib.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.lib.core.data.ActivityWhitelist;
import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.lib.core.receiver.PackageChangedReceiver;
import com.talrobex.privacy.lib.core.receiver.ScreenStatusReceiver;
import com.talrobex.privacy.lib.core.service.alive.job.JobAliveServiceHelper;
import com.talrobex.privacy.lib.core.service.state.MonitorStateManager;
import com.talrobex.privacy.lib.core.ui.activity.BaseLockVerifyActivity;
import com.talrobex.privacy.lib.system.TopActivityHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class MonitorAppService extends Service {

    public static final String TAG = "MonitorAppService";
    private static final String THREAD_NAME = "MonitorAppThread";

    /**
     * Separate request codes keep the heartbeat and restart alarms apart; with one code both would
     * share a PendingIntent and the later alarm would replace the earlier.
     */
    private static final int HEARTBEAT_REQUEST_CODE = 1000;
    private static final int DESTROY_REQUEST_CODE = HEARTBEAT_REQUEST_CODE + 1;
    /**
     * With START_STICKY a killed process gets the service recreated and onStartCommand called with
     * a null intent, which takes the thread-restart branch.
     */
    private static final int FIRST_START_FLAG = START_STICKY;
    /* 监听间隔 */
    private static final int THREAD_SLEEP_MS = 200;

    public static final String KEY_SWITCH_MONITOR_STATUS = "key_switch_monitor_status";
    /**
     * Values for KEY_SWITCH_MONITOR_STATUS; a missing extra reads as 0 and matches neither.
     */
    public static final int MONITOR_STATUS_PAUSE = -1;
    public static final int MONITOR_STATUS_RESUME = 1;

    public static final String WAKE_BY_HEART_BEAT = "waked_by_heart_beat";
    public static final String WAKE_BY_DESTROY_RESTART = "waked_by_destroy_restart_service";
    private static final String WAKE_BY_SPLASH_START = "waked_by_splash_activity_start_service";

    private MonitorThread monitorThread;
    private ScreenStatusReceiver screenReceiver;
    private PackageChangedReceiver packageReceiver;
    /**
     * Written only by the monitor thread once onCreate has set the baseline.
     */
    public ComponentName foregroundComponent;
    private MonitorStateManager stateManager;
    /**
     * Set on the first onStartCommand, so only one record per service instance carries the pull
     * flag.
     */
    private boolean livePulled = false;
    /**
     * Wall-clock time of the last scheduled heartbeat; 0 until onCreate schedules the first one.
     */
    private long lastHeartBeatTime = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 心跳，15分钟触发
     *
     * @param intent
     */
    private void checkHeartBeat(Intent intent) {
        if (intent == null) return;
        // An alarm start always reschedules; any other start does so only after 900000 ms, so a
        // receiver start 10 minutes after the last schedule leaves the pending alarm as it is.
        if (TextUtils.equals(WAKE_BY_HEART_BEAT, intent.getStringExtra("wake_msg"))) {
            scheduleHeartBeat();
        } else {
            long onScheduleHeartBeat = System.currentTimeMillis() - lastHeartBeatTime;
            if (onScheduleHeartBeat >= 900000L) {
                //发起在途心跳
                scheduleHeartBeat();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        intentFilter.addDataScheme("package");
        // create BroadcastReceiver's instance
        if (packageReceiver == null) {
            packageReceiver = new PackageChangedReceiver();
        }
        // Registered at runtime, so package events arrive only while this service is alive.
        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // Comes first so a start through startForegroundService enters the foreground in time.
        MonitorAppHiddenService.startKeepAlive(this);
        // The jobs and the account sync wake this service again should its process be killed.
        JobAliveServiceHelper.setJobsEnabled(true, this);
        JobAliveServiceHelper.setupSyncAccount(this);

        // Baseline for the monitor loop; the first top activity outside com.talrobex.privacy
        // triggers a switch dispatch.
        foregroundComponent = new ComponentName("com.talrobex.privacy", BaseLockVerifyActivity.class.getName());
        stateManager = new MonitorStateManager(this);
        stateManager.start();

        registerScreenReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 监听程序的安装卸载
            registerPackageReceiver();
        }

        // The thread exists before the first onStartCommand, so sendAliveRecord there finds it and
        // resumeMonitor only wakes it.
        this.startMonitorThread();
        scheduleHeartBeat();
    }

    /**
     * 如果想运行起来，需要自己注册
     */
    private void registerScreenReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_USER_PRESENT);
        }
        if (screenReceiver == null) {
            screenReceiver = new ScreenStatusReceiver();
        }
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        stateManager.stop();

        // 如果想运行起来，需要自己销毁
        unregisterScreenReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 监听程序的安装卸载
            unregisterPackageReceiver();
        }
        this.destroyMonitor();

        // Two restart paths: an exact alarm three seconds later and an immediate start request.
        scheduleRestart();
    }

    private void scheduleRestart() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The restart alarm reuses the heartbeat intent under its own request code, so the
            // restarted service sees WAKE_BY_HEART_BEAT and starts a new heartbeat chain.
            PendingIntent operation = buildHeartBeatIntent(DESTROY_REQUEST_CODE);
            long triggerTime = System.currentTimeMillis() + 3000L;
            // setExactAndAllowWhileIdle fires during Doze from API 23, setExact keeps exact timing
            // from API 19, and older releases use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, operation);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, operation);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
            }
        }

        // onDestroy 后立即尝试重新拉起服务
        MonitorAppService.wakeService(this, WAKE_BY_DESTROY_RESTART);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }


    /**
     * @param extraWakeMsg 唤醒来源
     */
    public static void wakeService(Context context, String extraWakeMsg) {
        Intent monitoring = new Intent(context, MonitorAppService.class);
        monitoring.putExtra("wake_msg", extraWakeMsg);
        // Only the splash source forces a resume; other sources leave the monitor state unchanged.
        if (TextUtils.equals(extraWakeMsg, WAKE_BY_SPLASH_START)) {
            monitoring.putExtra(KEY_SWITCH_MONITOR_STATUS, MONITOR_STATUS_RESUME);
        }
        ContextCompat.startForegroundService(context, monitoring);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand intent " + intent);

        // 拉取活跃记录
        this.pullLiveRecordOnFirstStart(intent);

        // 上报活跃逻辑
        this.pullLiveRecord(intent, false);

        // 发起以及设置心跳
        this.checkHeartBeat(intent);

        // Also receives the null intent of a sticky restart.
        stateManager.handleIntent(intent);

        if (intent != null) {
            // 暂停/恢复 监听逻辑
            int switchStatusFlag = intent.getIntExtra(KEY_SWITCH_MONITOR_STATUS, 0);
            if (MONITOR_STATUS_PAUSE == switchStatusFlag) {
                pauseMonitor();
            } else if (MONITOR_STATUS_RESUME == switchStatusFlag) {
                resumeMonitor();
            }
        } else {
            //从别的地方返回到这里，确保线程的重启
            startMonitorThread();
        }

        return FIRST_START_FLAG;
    }

    private void resumeMonitor() {
        // An existing thread is woken from its wait and resume.monitor is sent; with none, a new
        // thread starts and start.monitor is sent instead.
        if (monitorThread != null) {
            //已存在
            monitorThread.wakeLoop();
            dispatchAction("android.action.service.resume.monitor", null);
        } else {
            //不存在
            startMonitorThread();
        }
    }

    private void scheduleHeartBeat() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        Log.i(TAG, "sendAliveHeartBeat");
        PendingIntent operation = buildHeartBeatIntent(HEARTBEAT_REQUEST_CODE);
        // 900000 ms is 15 minutes; the alarm start carries WAKE_BY_HEART_BEAT, so checkHeartBeat
        // schedules the next alarm and the heartbeats form a chain.
        long triggerTime = System.currentTimeMillis() + 900000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, operation);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, operation);
        }
        lastHeartBeatTime = System.currentTimeMillis();
    }

    private void startMonitorThread() {
        // At most one thread is created while the field is set.
        if (monitorThread == null) {
            monitorThread = new MonitorThread();
            monitorThread.start();
            dispatchAction("android.action.service.start.monitor", null);
        }
    }

    private void pauseMonitor() {
        if (monitorThread != null) {
            // Only clears the running flag; the thread notices on its next pass, within one 200 ms
            // sleep.
            monitorThread.pauseLoop();
            dispatchAction("android.action.service.pause.monitor", null);
        }
    }

    private void pullLiveRecord(Intent intent, boolean pullLive) {
        if (intent == null) return;
        String wakeMsg = intent.getStringExtra("wake_msg");
        Log.i(TAG, "pullLiveRecord from " + wakeMsg);
        sendAliveRecord(wakeMsg, pullLive);
    }

    /**
     * 首次启动时拉取一次活跃记录
     *
     * @param intent
     */
    private void pullLiveRecordOnFirstStart(Intent intent) {
        if (livePulled) return;
        livePulled = true;
        pullLiveRecord(intent, true);
    }

    private PendingIntent buildHeartBeatIntent(int requestCode) {
        Intent scheduleIntent = new Intent(this, MonitorAppService.class);
        scheduleIntent.putExtra("wake_msg", WAKE_BY_HEART_BEAT);
        //是否计数
        scheduleIntent.putExtra("wake_statis", true);
        // FLAG_UPDATE_CURRENT updates the extras of an existing pending intent with the same
        // request code instead of creating a second one.
        return PendingIntent.getService(this, requestCode, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendAliveRecord(String from, boolean pullLive) {
        // No record is sent while no thread has been created.
        if (monitorThread != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key_alive_from", from);
            bundle.putBoolean("key_pull_live", pullLive);
            this.dispatchAction("android.action.service.start", bundle);
        }
    }

    private void destroyMonitor() {
        if (monitorThread != null) {
            monitorThread.stopLoop();
            dispatchAction("android.action.service.destroy.monitor", null);
        }
    }

    private void dispatchAction(String action, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        // Written last, so it overrides any key_action already in the caller's bundle.
        extras.putString("key_action", action);
        DispatchContentProvider.dispatch(getApplicationContext(), extras);
    }

    private void dispatchSwitchApp(ComponentName from, ComponentName to) {
        Bundle extras = new Bundle();
        extras.putParcelable("key_pre_component_name", from);
        extras.putParcelable("key_current_component_name", to);
        extras.putString("key_action", "android.action.service.switch.app");
        DispatchContentProvider.dispatch(getApplicationContext(), extras);
    }

    /**
     * 监听前台
     */
    private class MonitorThread extends Thread {
        /**
         * running decides whether the loop checks the top activity, stopRequested ends the thread,
         * and lock is the monitor the paused thread waits on and the control methods notify.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        private AtomicBoolean stopRequested = new AtomicBoolean(false);

        private final Object lock = new Object();

        public MonitorThread() {
            setName(THREAD_NAME);
            running.set(true);
        }

        public void wakeLoop() {
            // The flag must be set before notifying, since the woken loop checks running again and
            // would go back to waiting while it is false.
            running.set(true);

            /* 唤醒线程 */
            try {
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stopLoop() {
            stopRequested.set(true);
            // Clears running as well, so a thread that is checking activities drops into the
            // paused branch on its next pass and returns there.
            pauseLoop();
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void pauseLoop() {
            running.set(false);
        }

        @Override
        public void run() {
            while (true) {
                if (!running.get()) {
                    /* 已停止或被中断时线程结束 */
                    if (stopRequested.get()) {
                        return;
                    }
                    /* 如果暂停监听，线程挂起 */
                    try {
                        synchronized (lock) {
                            // The while guard covers spurious wakeups and a notify that came
                            // before the flag changed.
                            while (!running.get() && !stopRequested.get()) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Goes back to the top check so a stop request made while paused returns at
                    // once.
                    continue;
                }

                ComponentName top = TopActivityHelper.getTopComponent(getApplicationContext());
                // 需要拦截的Activity
                if (top != null && !ActivityWhitelist.splashActivities.contains(top.getClassName())) {
                    // 是否和当前保护应用前台一致
                    if (!top.getPackageName().equals(foregroundComponent.getPackageName())) {
                        // If app A is in front and an ad activity of package B appears, no event
                        // is sent but B's ad is stored, so returning to A dispatches a switch from
                        // that ad to A.
                        if (!ActivityWhitelist.adActivities.contains(top.getClassName())) {
                            dispatchSwitchApp(foregroundComponent, top);
                        }
                        // Only package changes are tracked; moving between activities of one
                        // package keeps the first activity seen.
                        foregroundComponent = new ComponentName(top.getPackageName(), top.getClassName());

                    }
                }

                // 循环间隔
                try {
                    // A 200 ms sleep samples the top activity about five times a second while
                    // running.
                    Thread.sleep(THREAD_SLEEP_MS);
                } catch (InterruptedException e) {
                    // An interrupt here is logged and the loop goes on, unlike the wait above,
                    // where it ends the thread.
                    e.printStackTrace();
                }
            }
        }
    }
}
