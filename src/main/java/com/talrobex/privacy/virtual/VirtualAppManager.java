/*
 * Wraps the VirtualCore engine for the rest of the app. init starts the engine, and
 * setupVirtualEngine initializes it and sets up per-process crash handling and package broadcasts.
 * The other methods check, install, update-check, launch and remove packages inside it. Install
 * and launch work runs on a background thread through ThreadUtils, and every callback is posted
 * back to the main thread; a null install result counts as onFailure. Only init and
 * setupVirtualEngine return early when the engine is disabled or the device unsupported.
 */
package com.talrobex.privacy.virtual;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.core.CrashHandler;
import com.elrozo.virtual.client.VClient;
import com.elrozo.virtual.client.ipc.VPackageManager;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.hider.receiver.AppUninstallReceiver;
import com.talrobex.privacy.appconfig.ApkDownloader;
import com.talrobex.privacy.appconfig.AppPrefs;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.util.crash.CrashReporter;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.download2.ApkPaths;

import java.io.File;
import java.io.IOException;

/**
 * 虚拟机应用管理类
 */
public class VirtualAppManager {

    private static volatile VirtualAppManager instance = null;

    private VirtualAppManager() {
    }

    public static VirtualAppManager getInstance() {
        if (instance == null) {
            synchronized (VirtualAppManager.class) {
                if (instance == null) {
                    instance = new VirtualAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 虚拟机应用安装回调
     */
    public interface InstallCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 注册应用安装和卸载广播
     */
    private void registerUninstallReceiver() {
        // The "package" data scheme is needed because package add and remove broadcasts carry a
        // package: URI and would not match the filter without it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        VirtualCore.get().getContext().registerReceiver(new AppUninstallReceiver(), filter);
    }

    /**
     * 初始化virtual engine
     */
    public void init(Context context) {
        if (DebugUtils.isVirtualEngineDisabled() || DebugUtils.isUnsupportedDevice()) {
            return;
        }

        try {
            // The download path is set before startup. It is derived through ApkPaths from the URL
            // ApkDownloader uses.
            VirtualCore.get().setDownloadApkPath(ApkPaths.getFilePath(ApkDownloader.APK_URL));
            VirtualCore.get().startup(context);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().uncaughtException(null, e);
        }
    }

    /**
     * 根据包名，检测是否虚拟机内安装此应用
     */
    public boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // True only when the package needs the 32-bit plugin and that plugin is not running; any
        // other package reports false.
        boolean packageContain = VirtualCore.get().needs32BitPlugin(packageName);
        if (!packageContain) {
            return false;
        }

        return !VirtualCore.get().is32BitPluginRunning();
    }

    /**
     * 判断指定应用是否是隐藏智能容器
     */
    public boolean isHidden(String packageName) {
        // Always false; the argument is not read.
        return false;
    }

    /**
     * 从虚拟机内卸载指定的应用
     */
    public void uninstallApp(String packageName) {
        VirtualCore.get().uninstallPackage(packageName);
    }

    /**
     * 启动虚拟引擎，并设置崩溃处理
     */
    public void setupVirtualEngine() {

        if (DebugUtils.isVirtualEngineDisabled() || DebugUtils.isUnsupportedDevice()) {
            return;
        }

        VirtualCore core = VirtualCore.get();
        core.initialize();

        // The crash handler is only installed when core.isVAppProcess() or core.isServerProcess() is true.
        if (core.isVAppProcess() || core.isServerProcess()) {
            core.setCrashHandler(new CrashHandler(){
                @Override
                public void handleUncaughtException(Thread t, Throwable e) {
                    // Reports code 20000 with the current virtual package and version when VClient
                    // exists (nulls otherwise), plus "64" or "32" for the runtime.
                    CrashReporter.getInstance().reportCrash(e, 20000, VClient.get() != null ? VClient.get().getCurrentPackage() : null, VClient.get() != null ? VClient.get().getCurrentPackageVersion() : null, com.elrozo.virtual.client.l.VirtualRuntime.is64bit() ? "64" : "32");
                    if (VClient.get() != null) {
                        if ("com.whatsapp".equals(VClient.get().getCurrentPackage())) {
                            VirtualCore.get().killApp("com.whatsapp", -1);
                        }
                    }

                    // After reporting, the hard-coded package is killed if it is the one running,
                    // and the process exits, so execution does not continue past an uncaught
                    // exception.
                    System.exit(0);

                }

                @Override
                public void handleException(Throwable e) {
                    // Handled exceptions use code 10000. In a virtual app process, the host
                    // package name and the fixed "24" are sent instead of the current package's
                    // values.
                    if (core.isVAppProcess()) {
                        CrashReporter.getInstance().reportCrash(e, 10000, "com.talrobex.privacy", "24", com.elrozo.virtual.client.l.VirtualRuntime.is64bit() ? "64" : "32");
                    } else {
                        CrashReporter.getInstance().reportCrash(e, 10000, VClient.get() != null ? VClient.get().getCurrentPackage() : null, VClient.get() != null ? VClient.get().getCurrentPackageVersion() : null, com.elrozo.virtual.client.l.VirtualRuntime.is64bit() ? "64" : "32");
                    }
                }
            });
        }

        // The package add and remove receiver is only registered when core.isMainProcess() is true.
        if (core.isMainProcess()) {
            // Only the main process registers the receiver, so other engine processes calling this
            // method do not add their own.
            registerUninstallReceiver();
        }
    }


    /**
     * 将 whatsapp 的安装包拷贝到虚拟机的存储位置
     */
    public void installWhatsAppIfMissing(String packageName) {
        // Acts only for the one hard-coded package and, per the check below, only on API levels
        // above M (23).
        if (!"com.whatsapp".equals(packageName)) {
            return;
        }
        // Android 7.0 以下的跳过
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
        // Copies only when a package setting exists, its appMode is not 1, and no file is already
        // at the engine's download path. A copy failure is only logged.
        if (ps != null && ps.appMode != 1) {
            File apkFile = new File(VirtualCore.get().getDownloadApkPath());
            if (apkFile.exists()) {
                return;
            }

            ApkPaths.getFilePath(ApkDownloader.APK_URL);
            try {
                com.elrozo.virtual.helper.i.FileUtils.copyFile(
                        com.elrozo.virtual.os.VEnvironment.getPackageResourcePath(packageName), apkFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 应用是否需要更新
     */
    public boolean needsUpdate(String packageName) {
        // 未安装过需要更新
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return true;
        }

        // 非双开模式，不需要更新
        if (!VirtualCore.get().isOutsideInstalled(packageName)) {
            return false;
        }

        PackageSetting ps = VirtualCore.get().getPackageSetting(packageName);
        // True when the setting's abiMode is 0 or 1, it does not run in the host ABI, and this
        // runtime is 64-bit.
        if (ps != null && (ps.abiMode == 0 || 1 == ps.abiMode) && !ps.runsInHostAbi && com.elrozo.virtual.client.l.VirtualRuntime.is64bit()) {
            return true;
        }

        // 宿主版本高于虚拟机，需要更新
        PackageInfo pi;
        try {
            // Reads the version of the copy installed on the host; if that lookup fails, the
            // answer is false.
            pi = PrivacySpaceApplication.instance().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // True only when the host versionCode is greater than the virtual one. For example, host
        // 452 against virtual 450 gives true, and equal codes give false.
        return !(pi.versionCode <= VPackageManager.get().getPackageInfo(packageName, 0, 0).versionCode);
    }

    /**
     * 安装指定的应用，包括双开和隐藏两种状态的安装
     *
     * @param packageName 应用包名
     * @param isDual      true为双开模式，false为隐藏模式
     * @param callback    安装回调
     */
    public void installAppWithMode(final String packageName, boolean isDual, final InstallCallback callback) {
        // installPackage receives 12 for dual mode and 8 for hidden mode; installApp passes 4.
        final int feature = isDual ? 12 : 8;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The install runs off the main thread and still happens when callback is null;
                // only the result report is skipped.
                final InstallResult result = VirtualCore.get().installPackage(packageName, feature);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 安装应用
     *
     * @param packageName 应用包名
     * @param callback    安装回调
     */
    public void installApp(final String packageName, final InstallCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final InstallResult result = VirtualCore.get().installPackage(packageName, 4);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 启动应用
     *
     * @param packageName 应用包名
     * @param callback    启动回调
     */
    public void launchApp(final String packageName, final InstallCallback callback) {
        // This first check runs on the calling thread. A missing app fails through a main-thread
        // post and also skips the enter count at the end.
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (VirtualCore.get().getInstalledAppInfo(packageName, 0) == null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    return;
                }
                // The launch is called with 0 and the package name. Both statistics below are sent
                // whether or not the launch succeeded.
                final boolean success = com.elrozo.virtual.client.ipc.VActivityManager.get().launchApp(0, packageName);
                StatisticsReporter.getInstance().sendStatisticWithExpands("hidden_app", "launch_vapp", new String[]{packageName, (com.elrozo.virtual.client.l.VirtualRuntime.is64bit() ? "64bit" : "32bit")}, false);
                StatisticsReporter.getInstance().sendStatisticWithExpands("hidden_app", "app_click", new String[]{packageName, VirtualCore.get().isOutsideInstalled(packageName) ? "dual" : "hide"}, false);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
        // Runs as soon as the background task is queued, so the enter count rises before the
        // launch result is known, even if the launch later fails.
        AppPrefs.incrementEnterAppCount();
    }
}
