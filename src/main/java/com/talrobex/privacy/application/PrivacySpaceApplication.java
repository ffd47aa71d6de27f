/*
 * Application entry point that splits start-up work by process role. attachBaseContext sets the
 * global instance and context, prepares the virtual-app manager, and preloads app lists. In the
 * main process, onCreate then sets up ads, the hidden-file storage volume, app lock, cleaning,
 * cloud sync, downloads and receivers. The plugin process only initialises VirtualCore. Other
 * processes set up the virtual engine, crash capture, logging and role-specific receivers. The
 * isBackground flag, fed by the process lifecycle observer, and hasEnterMain gate automatic cloud
 * backup in ConnectivityReceiver.
 */
package com.talrobex.privacy.application;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.AdLogUtils.FileTreeFactories;
import com.talrobex.framework.utils.AdLogUtils.LevelTreeFactories;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AdLogUtils.TreeFactories;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.env.EnvChecker;
import com.talrobex.hide.DocumentsUtils;
import com.talrobex.hide.HideCore;
import com.talrobex.hide.StorageVolume;
import com.talrobex.hide.impl.NoMediaLock;
import com.talrobex.privacy.AppConfig;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.base.ActivityStack;
import com.talrobex.privacy.cloud.CloudSyncManager;
import com.talrobex.privacy.util.GoogleSignInHelper;
import com.talrobex.privacy.database.AppDatabase;
import com.talrobex.privacy.database.ExternalSqlLiteManager;
import com.talrobex.privacy.download.FileDownloadService;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.applock.param.LockLimitConfig;
import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.dispatch.DispatchManager;
import com.talrobex.privacy.lib.core.dispatch.MonitorDispatcher;
import com.talrobex.privacy.lib.core.ui.activity.LockActivityTargets;
import com.talrobex.privacy.notification.builder.NotificationDataProvider;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.receiver.ClickReceiver;
import com.talrobex.privacy.receiver.HomeKeyReceiver;
import com.talrobex.privacy.receiver.ScreenOnReceiver;
import com.talrobex.privacy.ui.activity.clean.ClearResultActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockCreateActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyFloatingView;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;
import com.talrobex.privacy.ui.activity.operation.support.FileOperationDoneHandle;
import com.talrobex.privacy.ui.activity.operation.support.V1DatabaseProvider;
import com.talrobex.privacy.ui.activity.operation.support.V1FileOperator;
import com.talrobex.privacy.ui.activity.videocrawler.VideoCrawlerManager;
import com.talrobex.privacy.ui.widget.mainpopup.MainFunctionGuideDialogFragment;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.util.crash.CrashReporter;
import com.talrobex.privacy.util.pref.PrefHelper;
import com.talrobex.privacy.util.stats.FirebaseTracker;
import com.talrobex.privacy.util.stats.SpaceStorage;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.BrowserSessionState;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.function.FunctionRegistry;
import com.talrobex.privacy.work.versionlink.VersionLinkManager;
import com.talrobex.privacy.work.manager.AppListManager;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.manager.ForegroundManager;
import com.talrobex.privacy.work.newpush.PushMgr;
import com.video.cap.download.DownloadManager;

import java.io.File;
import java.util.List;

import notifier.core.NotifierCore;

public class PrivacySpaceApplication extends MultiDexApplication {
    private static final String TAG = "PrivacySpaceApplication";
    /**
     * Assigned in attachBaseContext, before onCreate. context() and instance() read it, so calling
     * context() before that point throws NullPointerException.
     */
    private static PrivacySpaceApplication mInstance;

    /**
     * Written only by the lifecycle observer, which is added in the main process. In every other
     * process it stays false.
     */
    private boolean isBackground = false;
    public boolean hasEnterMain = false;

    public BrowserSessionState globals = new BrowserSessionState();

    private void addLifeCycleObserver() {
        if (DebugUtils.isMainProcess()) {
            // ProcessLifecycleOwner sends ON_START when the first activity of the process starts
            // and ON_STOP shortly after the last one stops. isBackground therefore tracks whether
            // any main-process UI is visible.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                void onStart() {
                    isBackground = false;
                    Logger.debug(TAG, "isBackground=" + isBackground);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                void onStop() {
                    isBackground = true;
                    Logger.debug(TAG, "isBackground=" + isBackground);
                    // Unless the avoid-go-home setting is on, this checks whether the launcher is
                    // now in front and, if so, closes the clean result and notification message
                    // pages.
                    if (!PrivacySettings.getMainActivityAvoidGoHome()) {
                        // 修复不能接受home键事件的问题
                        fixNotReceiveHomeEvent();
                    }
                    MainFunctionGuideDialogFragment.Companion.getInstance().close();

                    // The .nomedia file is deleted 5000 ms after going to the background. The
                    // delete is not cancelled if the app returns to the foreground within that
                    // time.
                    ThreadUtils.runOnMainDelayed(() -> FileExtensionUtils.delete(new File(SpaceStorage.INSTANCE.getNomediaPath())), 5000L);
                }
            });
        }
    }

    private void configLogUtil() {
        // Only the main, push and storage processes configure logging. The logcat tree is planted,
        // Logger.init runs, and then the file tree and an ERROR-level filter are added, in that
        // order.
        if (DebugUtils.isMainProcess() || DebugUtils.isPushProcess() || DebugUtils.isStorageProcess()) {
            Logger.setEnabled(false);
            Logger.setTag("privacy");
            Logger.plant(new TreeFactories.LogcatTree());
            Logger.init();
            // 插入自己写的文件打印实现
            Logger.plant(new FileTreeFactories.FileTree());
            // log level 配置,低于trh的log不输出
            Logger.plant(new LevelTreeFactories.LevelFilterTree(Logger.LogLevel.ERROR));
            Logger.setLogThreadEnabled(false);
            Logger.setLogStackEnabled(false);
        }

    }

    public static Context context() {
        // Requires attachBaseContext to have run.
        return mInstance.getApplicationContext();
    }

    /**
     * 桌面在前台时，关闭清理结果页和通知消息页
     */
    private void fixNotReceiveHomeEvent() {
        ActivityManager activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        // Asks for at most one task, the one in front. A missing service, an empty list or a
        // missing top activity each ends the check without action.
        @SuppressWarnings("deprecation") List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() <= 0) {
            return;
        }
        ActivityManager.RunningTaskInfo topTask = runningTasks.get(0);
        ComponentName topActivity = topTask.topActivity;
        if (topActivity == null) {
            return;
        }
        String className = topActivity.getClassName();
        // The check ignores case. For example, a top class named a.b.Launcher3 lowercases to
        // "a.b.launcher3" and counts as the home screen. In that case the lock data is marked
        // ready and both pages are finished.
        if (className.toLowerCase().contains("launcher")) {
            AppLockDataManager.getInstance().setReady(true);
            ActivityStack.finishActivityByName(ClearResultActivity.class.getName());
            ActivityStack.finishActivityByName(NotificationMessageActivity.class.getName());
        }
    }

    private void initAdjust() {
        // Called from main-process onCreate, before any activity of the process can resume, so the
        // Adjust.onResume/onPause calls from ActivityLifecycleLogger always come after
        // Adjust.onCreate.
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    /**
     * 记录app信息：新安装、升级
     */
    private void initAppInfoStatics() {

        // Preferences are read and written on a background thread. The analytics calls then run on
        // the main thread, using the newInstall and updated flags computed here.
        ThreadUtils.runInBackground(() -> {

            // On a first run, SpaceStorage is enabled before the install flag below is written.
            if (!PrefHelper.getBoolean("sp_app_new_install", false, "sp_app_file")) {
                SpaceStorage.INSTANCE.setEnabled(true);
            }

            // newInstall is true only while sp_app_new_install is unset. Writing it straight after
            // means every later launch sees false.
            boolean newInstall = !PrefHelper.getBoolean("sp_app_new_install", false, "sp_app_file");
            if (newInstall) {
                PrefHelper.putBoolean("sp_app_new_install", true, "sp_app_file");
                // 需要记录一个当前版本号
                PrefHelper.putInt("sp_app_update", AppConfig.VERSION_CODE, "sp_app_file");
                PrefHelper.putLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
                // 记录新安装
                VersionLinkManager.getInstance().saveLink(VersionLinkManager.getInstance().createLink("install"));
            }
            int oldVersion = PrefHelper.getInt("sp_app_update", 0, "sp_app_file");
            // Example: a stored 12 with VERSION_CODE 20 gives updated true, and 20 is stored, so
            // the next launch reports no update. A missing key reads as 0, which also counts as an
            // update for any positive VERSION_CODE.
            boolean updated = oldVersion < AppConfig.VERSION_CODE;
            if (updated) {
                // Only upgrades from stored versions 1 to 3 with a non-empty message box list
                // clear the first-usage private message flag.
                if (oldVersion > 0 && oldVersion <= 3 && !AppListManager.getInstance().isMessageBoxListEmpty()) {
                    Logger.debug("AppListManager", "消息盒子列表不为空，升级后，不能添加");
                    // 消息盒子弹窗数据初始
                    PrivacySettings.setFirstUsagePrivateMsg(false);
                }
                PrefHelper.putInt("sp_app_update", AppConfig.VERSION_CODE, "sp_app_file");
                PrefHelper.putLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");

                // 强制更新配置信息
                PrivacySettings.setLastHttpReqTime(0);
                // 记录升级
                VersionLinkManager.getInstance().saveLink(VersionLinkManager.getInstance().createLink("update"));
            }
            // newInstall, updated and oldVersion are captured by this lambda, so the main-thread
            // part acts on exactly the values computed above.
            ThreadUtils.runOnMainThread(() -> {
                if (newInstall) {
                    FirebaseTracker.getInstance().logNewInstall();
                    // referrer信息
                    String uri = AppUtils.getReferrer();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("app_info", "app_new_install_referrer", uri, false);
                    String packageName = AppUtils.getPackageName();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("app_info", "app_new_install_pkgname", packageName, false);
                    String signatureMd5 = AppUtils.getSignatureMd5();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("app_info", "app_new_install_signature", signatureMd5, false);
                    // 新安装统计
                    StatisticsReporter.getInstance().sendStatistic("app_env", "app_new_install", true);
                    // The Play referrer is requested only on a new install, in addition to the
                    // AppUtils referrer reported above.
                    InstallReferrerHelper.fetchInstallReferrer();
                }

                if (updated) {
                    FirebaseTracker.getInstance().logAppUpdate();
                    StatisticsReporter.getInstance().sendStatistic("app_env", "app_update", true);

                    // Only upgrades from a stored version below 15, including 0, sync locked apps.
                    // For example, 14 syncs and 15 does not.
                    if (oldVersion < 15) {
                        // 老版本数据处理
                        AppManager.getInstance().syncLockedApps();
                    }
                }
            });
        });
    }

    private void initComponentOnMainProcess() {
        if (DebugUtils.isMainProcess()) {
            // All of this runs as one background task in the main process. initAppInfoStatics
            // schedules its own background task rather than running inline.
            ThreadUtils.runInBackground(() -> {
                // The write flag records that auto sync has been defaulted once. As a result, a
                // user who later turns auto sync off is not switched back on at the next start.
                if (!PrivacySettings.getCloudBackupAutoSyncWrite()) {
                    PrivacySettings.setCloudBackupAutoSync(true);
                    PrivacySettings.setCloudBackupAutoSyncWrite(true);
                }
                // 初始化外部数据库
                if (EnvChecker.isSupported()) {
                    ExternalSqlLiteManager.getInstance().init(this);
                }
                // 通知监听在系统中已启用但未运行时，请求重新绑定
                if (NotificationHelper.isListenerEnabledInSystem() &&
                        !NotificationHelper.isListenerRunning()) {
                    // The checks run on the background thread, but requestRebind is posted to the
                    // main thread.
                    ThreadUtils.runOnMainThread(NotificationHelper::requestRebind);
                }
                initAppInfoStatics();
                // 在app启动时更新一下配置文件
                ServerTalkHelper.requestGlobalConfig();
                AppManager.getInstance().loadInstalledApps();
            });
        }

    }

    private void initFileManager() {
        // Bundles the hidden folder name, external root, space root, database provider and file
        // operator into one StorageVolume. The completion handle is set only after HidePathUtils
        // has been initialised with that volume.
        StorageVolume.StorageVolumeBuilder builder = new StorageVolume.StorageVolumeBuilder(this,
                // 文件路径
                ".ldsPs",
                // 存放:外部存储路径
                SpaceStorage.INSTANCE.getExternalRoot(),
                // 私密空间存放:地址
                SpaceStorage.INSTANCE.getSpaceRoot(),
                // 数据路径,
                new V1DatabaseProvider(),
                // 文件操作总体实现
                new V1FileOperator(new NoMediaLock()));
        StorageVolume storageVolume = builder.build();
        HideCore.HidePathUtils.init(storageVolume);
        HideCore.HidePathUtils.setOperationDoneHandle(new FileOperationDoneHandle());
    }

    private void initGreenDao() {
        // AppDatabase is initialised only in the main process.
        if (DebugUtils.isMainProcess()) {
            AppDatabase.init(this);
        }
    }

    private void initLogan() {
        // Log files go under the app's files directory, with the cache path taken from
        // SpaceStorage and the 16-character key from PrivacySettings. This runs from
        // attachBaseContext, so it happens before onCreate.
        com.dianping.logan.LoganConfig.Builder builder = new com.dianping.logan.LoganConfig.Builder();
        com.dianping.logan.LoganConfig config = builder.setCachePath(SpaceStorage.INSTANCE.getLogCachePath()).setPath(getFilesDir().getAbsolutePath()).setEncryptKey16(PrivacySettings.getLogEncryptKey()).build();
        com.dianping.logan.Logan.init(config);
    }

    /**
     * 获取一个全局的Context
     */
    public static PrivacySpaceApplication instance() {
        return mInstance;
    }

    public static void killAndRestartProcess(Context context, int pid) {
        // The launch intent carries REBOOT=reboot and is wrapped in a one-shot PendingIntent set
        // to fire 200 ms later. The alarm is set before the kill, so the relaunch is scheduled
        // before the process disappears. Tracked activities are then finished and the given pid is
        // killed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("REBOOT", "reboot");
        Context appContext = context.getApplicationContext();
        PendingIntent restartIntent = PendingIntent.getActivity(
                appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
        ActivityStack.finishAllActivities();
        android.os.Process.killProcess(pid);
    }

    private void preInitVaPkgMgr() {
        // Runs from attachBaseContext, so both app-list tasks start before onCreate. The plugin
        // process returns earlier and never reaches this.
        if (DebugUtils.isMainProcess()) {
            // 启动异步更新应用数据列表：包括桌面图标列表和所有应用列表
            InstalledAppManager2.getInstance().startLaunchAppsTask();
            InstalledAppManager2.getInstance().startAllAppsTask();
        }

    }

    private void registerHomeKeyReceiver() {
        BroadcastReceiver mHomeKeyReceiver = new HomeKeyReceiver();
        IntentFilter iFilter = new IntentFilter();
        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when the home or recents key dismisses
        // system dialogs, which is how HomeKeyReceiver sees those keys.
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, iFilter);
    }

    private void registerPushClickReceiver() {
        // Registered only in the push process, next to the screen receiver.
        BroadcastReceiver receiver = new ClickReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.clean.lock.notification.NotificationClick");
        registerReceiver(receiver, intent);
    }

    /**
     * 推送广播接收
     */
    private void registerPushReceiver() {
        // Registered only in the push process. All three custom push actions go to the same
        // PushMgr.PushReceiver.
        BroadcastReceiver mPushReceiver = new PushMgr.PushReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talrobex.privacy_action_click");
        intentFilter.addAction("com.talrobex.privacy_action_push_by_id");
        intentFilter.addAction("com.talrobex.privacy_action_cancel_shrink");
        registerReceiver(mPushReceiver, intentFilter);
    }

    private void registerScreenStatusReceiver() {
        // SCREEN_ON and SCREEN_OFF are delivered only to receivers registered at runtime, so they
        // are registered here in the push process.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        BroadcastReceiver receiver = new ScreenOnReceiver();
        registerReceiver(receiver, filter);
    }

    private void registerSdcardReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Media mount broadcasts carry a file: data URI. Without this scheme, the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("file");
        registerReceiver(new SdcardStateReceiver(), intentFilter);
    }

    /**
     * 比较上次保存的开机时间与本次开机时间，判断设备是否重启过
     */
    private void resetSdcardPermissionIfNeed() {
        long deviceBootTime = PrivacySettings.getLastDeviceBootTime();
        // Boot time is estimated as wall-clock time minus time since boot. For example, a wall
        // clock of 1,000,000 ms with 400,000 ms since boot gives 600,000.
        long curBootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // 开机时间相差大于20s，认为机器重启过
        long timeDiff = Math.abs(deviceBootTime - curBootTime);
        // A gap above 20,000 ms is taken as a different boot, as is a large wall-clock change, and
        // cached SD card roots are reset.
        if (timeDiff > 20000) {
            Logger.info("FileManager", "Reset sdcard permission cache");
            DocumentsUtils.INSTANCE.resetSdcardRoot(this);
        }
        // The new estimate is stored on every launch, so the next comparison is against this boot.
        PrivacySettings.setLastDeviceBootTime(curBootTime);
    }

    private void sendCrash() {
        // Only the push process uploads saved crash reports, through
        // ThreadUtils.runInSingleThread.
        if (DebugUtils.isPushProcess()) {
            ThreadUtils.runInSingleThread(new Runnable() {
                @Override
                public void run() {
                    CrashReporter.uploadCrash();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // mInstance and AppContext are set first, so everything later here and in onCreate can
        // reach the application. DebugUtils.init runs before the process checks below use it.
        super.attachBaseContext(base);
        mInstance = this;
        AppContext.init(this);

        DebugUtils.init(base);

        // 初始化 VA 相关配置
        VirtualAppManager.getInstance().init(base);
        // 初始化log系统
        if (DebugUtils.isMainProcess()) {

            initLogan();
        }

        if (DebugUtils.isNotificationProcess()) {
            NotifierCore.getInstance().setDataProvider(NotificationDataProvider.getInstance());
        }

        // The plugin process stops here and skips the app-list preload.
        if (DebugUtils.isPluginProcess()) {
            return;
        }
        preInitVaPkgMgr();

    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * Main-process setup runs first. After that, the plugin process only initialises VirtualCore,
     * while every other process sets up the virtual engine and then the role-dependent steps in
     * the order shown.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (DebugUtils.isMainProcess()) {
            // 初始化广告的ID
            AdManager.getInstance().initAds(this);
            initFileManager();

            // 隐私空间的锁配置
            LockLimitConfig lockLimitConfig = new LockLimitConfig();
            // The verify, create and floating-verify targets are put into the config before
            // AppLockManager.init receives it.
            LockActivityTargets lockActivityTargets = new LockActivityTargets(
                    PrivacySpaceLockVerifyActivity.class,
                    PrivacySpaceLockCreateActivity.class,
                    PrivacySpaceLockVerifyFloatingView.class);
            lockLimitConfig.lockActivity = lockActivityTargets;
            AppLockManager.getInstance().init(this, lockLimitConfig);
            // 注册APP启动监听
            MonitorDispatcher.getInstance().addCallback(new AppMonitorCallback());

            // 接受home广播
            registerHomeKeyReceiver();

            // 隐私空间的 几个页面的生命周期的关系；
            registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());

            // 隐私空间的垃圾清理 sdk
            CleanManager.getInstance().startCleanOnce(PrivacySpaceApplication.class.getSimpleName());

            // Cloud sync is set up at start only when EnvChecker reports support.
            // ConnectivityReceiver also calls initCloudSync on reconnect.
            if (EnvChecker.isSupported()) {
                CloudSyncManager.initCloudSync(this);
            }

            // 视频中心初始化
            VideoCrawlerManager.INSTANCE.init(this);
            // 下载服务设置下 任务类
            DownloadManager.getInstance().setServiceClass(FileDownloadService.class);
            // Connectivity changes are not delivered to manifest receivers on current Android, so
            // this receiver is registered at runtime, in the main process.
            IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(new ConnectivityReceiver(), connectivityFilter);

            // 外置卡状态广播接收器，弹出或者插入
            registerSdcardReceiver();

            resetSdcardPermissionIfNeed();

            // 初始化AD JUST
            initAdjust();

            // 前后台管理器
            ForegroundManager.register(this);
        }


        // In the plugin process, crash capture, logging, main components and the lifecycle
        // observer are all skipped.
        if (DebugUtils.isPluginProcess()) {
            VirtualCore.get().initialize();

        } else {
            VirtualAppManager.getInstance().setupVirtualEngine();

            // 初始化崩溃捕获
            if (DebugUtils.isMainProcess() || DebugUtils.isPushProcess() || VirtualCore.get().isVAppProcess() || DebugUtils.isStorageProcess()) {
                // Covers the main, push, storage and virtual-app processes. isVAppProcess is
                // queried after setupVirtualEngine above.
                CrashReporter.getInstance().install();
            }

            // 配置log日志管理器
            configLogUtil();

            if (DebugUtils.isPushProcess()) {
                // The push process serves dispatch data from NotificationDataProvider, the same
                // provider the notification process gives NotifierCore in attachBaseContext.
                DispatchManager.getInstance().setDataProvider(NotificationDataProvider.getInstance());

                // 推送广播
                registerPushReceiver();
            }

            // 初始化主进程需要初始化的组件
            initComponentOnMainProcess();

            sendCrash();

            initGreenDao();

            addLifeCycleObserver();

            // The screen and notification-click receivers are registered only in the push process.
            if (DebugUtils.isPushProcess()) {
                registerScreenStatusReceiver();
                registerPushClickReceiver();
            }
        }
    }


    /**
     * 全局的一些广播接收
     */

    /**
     * 网络变化广播接收器
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Acts only when the connectivity action reports a connection while the main UI is in the
         * foreground and the main screen has been entered. It then re-runs cloud sync setup and
         * may start a full backup.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (NetworkUtils.isConnected()) {
                    // 非后台状态且已进入主页时，检测是否需要自动同步
                    if (!PrivacySpaceApplication.instance().isBackground() &&
                            PrivacySpaceApplication.instance().hasEnterMain) {
                        CloudSyncManager.initCloudSync(context);
                        // A backup needs Drive authorisation, an initialised backup SDK and auto
                        // sync on. The network test reduces to Wi-Fi, or Wi-Fi-only sync turned
                        // off. For example, on mobile data with Wi-Fi-only on, no backup starts.
                        if (GoogleSignInHelper.isDriveAuthorized() &&
                                com.talrobex.cloudbackup.CloudSyncManager.getInstance().isInitialized() &&
                                PrivacySettings.getCloudBackupAutoSync() &&
                                (NetworkUtils.isWifi() || (!NetworkUtils.isWifi() && !PrivacySettings.getCloudBackupSyncOnlyInWifi()))) {
                            CloudSyncManager.runFullBackup(false, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * sdcard状态广播接收器
     */
    private static class SdcardStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("FileManager", "External sdcard changed :"
                    + intent.getAction() + "  Uri:" + intent.getData());
            // With this filter the action is one of the three media actions. Each one re-resolves
            // the space root first, so the handlers called next through FunctionRegistry see the
            // updated root.
            switch (intent.getAction()) {
                case Intent.ACTION_MEDIA_MOUNTED:
                case Intent.ACTION_MEDIA_UNMOUNTED:
                case Intent.ACTION_MEDIA_EJECT:
                    SpaceStorage.INSTANCE.resolveSpaceRoot();
                    FunctionRegistry.getInstance().call("method_on_sdcard_state_changed", intent.getAction());
                    break;
            }
        }
    }
}
