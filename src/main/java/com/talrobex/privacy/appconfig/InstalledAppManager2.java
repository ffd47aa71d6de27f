/*
 * Keeps two app lists for a virtual container: appsByPackage, a map of device packages that pass
 * the eligibility checks, and launcherApps, the ordered list of apps moved into the container with
 * one placeholder entry kept at its end. Two FutureTasks fill them in the background:
 * launchAppsTask copies from InstalledAppManager, and allAppsTask scans the device, copies the
 * hidden entries into launcherApps and builds allInstalledApps from the rest. Installs flow
 * through installApps, installAndSync and mergeAppList, which install packages into VirtualCore,
 * cache icons, mark items hidden, persist launcherApps through saveAppConfig and notify the single
 * listener on the main thread.
 */
package com.talrobex.privacy.appconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstallResult;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.ContextUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.virtual.VirtualAppManager;
import com.talrobex.privacy.network.ApiModule;
import com.talrobex.privacy.util.AppListStore;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.download2.DownloadManager;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import core.data.model.app.bean.AppItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我们的应用程序中定义了两个app列表，一个是所有安装的app的列表，一个是用户隐藏的应用程序的列表
 */
public class InstalledAppManager2 {
    private static final String TAG = "VaPkgMgr";
    /**
     * Any package starting with this prefix is refused by isEligibleForHiding and reported by
     * isOwnPackage.
     */
    public static final String PACKAGE_PREFIX = "com.talrobex.";

    // 序列化app列表文件的名称
    private static final String SERIAL_FILE_NAME = "va_pkg_info_serial.cfg";
    /**
     * Fixed package names that scanInstalledApps caches without calling isEligibleAppInfo, so
     * these are kept even if they are system apps or already in the container.
     */
    private static final List<String> SOCIAL_APP_PACKAGES = new ArrayList<>();
    static {
        SOCIAL_APP_PACKAGES.add("com.tencent.mobileqq");
        SOCIAL_APP_PACKAGES.add("com.tencent.qqlite");
        SOCIAL_APP_PACKAGES.add("com.tencent.mm");
        SOCIAL_APP_PACKAGES.add("com.facebook.katana");
        SOCIAL_APP_PACKAGES.add("com.facebook.lite");
        SOCIAL_APP_PACKAGES.add("com.facebook.orca");
        SOCIAL_APP_PACKAGES.add("com.facebook.mlite");
        SOCIAL_APP_PACKAGES.add("com.instagram.android");
        SOCIAL_APP_PACKAGES.add("com.whatsapp");
        SOCIAL_APP_PACKAGES.add("com.immomo.momo");
        SOCIAL_APP_PACKAGES.add("com.twitter.android");
        SOCIAL_APP_PACKAGES.add("com.kakao.talk");
        SOCIAL_APP_PACKAGES.add("com.snapchat.android");
        SOCIAL_APP_PACKAGES.add("jp.naver.line.android");
        SOCIAL_APP_PACKAGES.add("com.google.android.youtube");
        SOCIAL_APP_PACKAGES.add("com.google.android.gm");
        SOCIAL_APP_PACKAGES.add("com.android.chrome");
        SOCIAL_APP_PACKAGES.add("com.google.android.apps.plus");
        SOCIAL_APP_PACKAGES.add("com.google.android.apps.photos");
        SOCIAL_APP_PACKAGES.add("com.zing.zalo");
    }

    /**
     * Every call this class makes to these callbacks is posted to the main thread first.
     */
    public interface InstalledAppListener {
        void updateList(List<AppItem> appList);

        void onSyncFinished();

        void showMessage(String message);
    }

    // 缓存所有手机中已安装的应用程序列表
    final Map<String, AppItem> appsByPackage = new HashMap<>();

    // 所有需要展示的应用程序列表
    private final ArrayList<AppItem> allInstalledApps = new ArrayList<>();

    /**
     * Display order of the container apps, which saveAppConfig persists; ensurePlaceholder appends
     * a placeholder item whenever none is present.
     */
    private final ArrayList<AppItem> launcherApps = new ArrayList<>();

    /**
     * Becomes true only when preloadLaunchApps returns without throwing; a failed load leaves it
     * false.
     */
    public volatile boolean launchAppsLoaded;

    /**
     * A FutureTask runs its callable at most once, so calling startLaunchAppsTask again does not
     * reload; getLauncherAppsWait blocks on this same task.
     */
    private FutureTask<List<AppItem>> launchAppsTask = new FutureTask<>(new Callable<List<AppItem>>() {
        @Override
        public List<AppItem> call() throws Exception {
            long start = System.currentTimeMillis();
            preloadLaunchApps();
            launchAppsLoaded = true;
            Logger.debug(TAG, "preloadLaunchAppsTask time : " + (System.currentTimeMillis() - start));
            // The live launcherApps list is returned, not a copy, so callers see later changes to
            // it.
            return launcherApps;
        }
    });

    /**
     * 判断应用程序是否有效
     */
    private boolean isEligibleAppInfo(PackageInfo info) {
        // Rejects system apps and updated system apps, then anything VirtualCore already has, then
        // defers to isEligibleForHiding for the remaining checks.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        if (VirtualCore.get().isAppInstalled(info.packageName)) {
            return false;
        }
        if (!isEligibleForHiding(info.packageName)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the icon through VirtualCore's unhooked PackageManager and writes it as a PNG to the
     * file VEnvironment gives for the package; any failure is printed and swallowed, leaving no
     * icon file, and the stream is flushed and closed in finally.
     */
    final void saveAppIcon(String pkgName) {
        FileOutputStream fos = null;
        try {
            Drawable icon = VirtualCore.get().getUnHookPackageManager().getApplicationIcon(pkgName);
            Bitmap bitmap = com.elrozo.virtual.helper.i.BitmapUtils.drawableToBitmap(icon);
            // 把Icon保存起来
            fos = new FileOutputStream(com.elrozo.virtual.os.VEnvironment.getPackageIconFile(pkgName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // ignore;
            }
        }
    }

    /**
     * Packages with neither publicSourceDir nor sourceDir are skipped; the second AppItem argument
     * records whether VirtualCore already has the package.
     */
    private void addAppInfo(PackageInfo info) {
        ApplicationInfo applicationInfo = info.applicationInfo;
        String path = applicationInfo.publicSourceDir != null
                ? applicationInfo.publicSourceDir
                : applicationInfo.sourceDir;
        if (path == null) {
            return;
        }
        AppItem appItem = new AppItem(info, VirtualCore.get().isAppInstalled(info.packageName));
        synchronized (appsByPackage) {
            appsByPackage.put(info.packageName, appItem);
        }
    }

    /**
     * 扫描手机中已安装的应用程序，把常用应用和符合条件的应用加入缓存
     */
    private void scanInstalledApps() {
        new Intent("android.intent.action.MAIN", null).addCategory("android.intent.category.LAUNCHER");
        // Entries for packages no longer on the device are not removed here; the map only grows on
        // a rescan, and removeCachedApp is what drops an entry.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        if (installedPackages != null && !installedPackages.isEmpty()) {
            for (PackageInfo info : installedPackages) {
                // Listed packages skip every eligibility check, including the one that rejects
                // packages already in the container.
                if (SOCIAL_APP_PACKAGES.contains(info.packageName)) {
                    addAppInfo(info);
                    continue;
                }
                if (isEligibleAppInfo(info)) {
                    addAppInfo(info);
                }
            }
        }
    }

    /**
     * Rebuilds launcherApps from InstalledAppManager: after the clear, removePlaceholder returns
     * at its size check, the refreshed list is copied in, and ensurePlaceholder appends one
     * placeholder at the end. Holding the launcherApps lock throughout keeps other locked readers
     * from seeing the list half-built.
     */
    private void preloadLaunchApps() {
        synchronized (launcherApps) {
            if (!launcherApps.isEmpty()) {
                launcherApps.clear();
            }
            removePlaceholder();
            InstalledAppManager.getInstance().refresh();
            List<AppItem> appItems = InstalledAppManager.getInstance().getInstalledApps();
            launcherApps.addAll(appItems);
            ensurePlaceholder();
        }
    }

    /**
     * Goes through isPlaceholderAt with indices inside the range, so only real placeholder flags
     * count, never the out-of-range true.
     */
    public boolean hasPlaceholderItem() {
        for (int i = 0; i < launcherApps.size(); i++) {
            if (isPlaceholderAt(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener is read when the runnable runs on the main thread, so a listener removed in the
     * meantime gets no call; it receives the live list.
     */
    final void notifyDataChanged() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.updateList(launcherApps);
                }
            }
        });
    }

    /**
     * Scans from the end and removes only the last placeholder found; the early size check avoids
     * taking the lock on an empty list.
     */
    private void removePlaceholder() {
        if (launcherApps.size() == 0 || !hasPlaceholder()) {
            return;
        }
        synchronized (launcherApps) {
            for (int i = launcherApps.size() - 1; i >= 0; i--) {
                if (launcherApps.get(i).placeholder) {
                    launcherApps.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Adding at index size appends, so the placeholder lands after every app present at that
     * moment.
     */
    private void ensurePlaceholder() {
        // 如果列表为空或没有占位item,那么在列表尾部加上占位item
        synchronized (launcherApps) {
            if (launcherApps.isEmpty() || !hasPlaceholder()) {
                AppItem allFilesFolder = new AppItem();
                allFilesFolder.placeholder = true;
                allFilesFolder.packageName = "";
                launcherApps.add(launcherApps.size(), allFilesFolder);
            }
        }
    }

    /**
     * 判断列表中是否包含占位item
     */
    private boolean hasPlaceholder() {
        for (AppItem item : launcherApps) {
            if (item.placeholder) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定位置是否是占位item，位置越界时也返回true
     */
    public boolean isPlaceholderAt(int pos) {
        if (pos < 0 || pos >= launcherApps.size()) {
            return true;
        }
        return launcherApps.get(pos).placeholder;
    }

    /**
     * Copies each hidden map entry into launcherApps: when indexOf finds an equal element (by
     * AppItem.equals), the map item replaces it in place and inherits its savedState; otherwise it
     * is appended. For launcherApps [A_old, placeholder] and hidden map item A, A takes index 0
     * with A_old's savedState. Locks launcherApps before appsByPackage, then saves and notifies
     * once both are released.
     */
    private void syncItemModels() {
        Logger.debug("SuperBoostApplicatoin", "updateItemModel");
        synchronized (launcherApps) {
            synchronized (appsByPackage) {
                for (Map.Entry<String, AppItem> entry : appsByPackage.entrySet()) {
                    AppItem newState = entry.getValue();
                    if (newState.hidden) {
                        int oldStateIdx = launcherApps.indexOf(newState);
                        if (oldStateIdx < 0) {
                            launcherApps.add(entry.getValue());
                        } else {
                            newState.savedState = launcherApps.get(oldStateIdx).savedState;
                            launcherApps.set(oldStateIdx, newState);
                        }
                    }
                }
            }
            ensurePlaceholder();
        }
        saveAppConfig();
        notifyDataChanged();
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InstalledAppManager2 instance = null;

    private Context context;

    private PackageManager packageManager;

    /**
     * The steps must stay in this order: the scan fills appsByPackage, syncItemModels copies its
     * hidden entries into launcherApps, and buildVisibleApps derives the non-hidden list from the
     * same map. allAppsLoaded is set only if all three finish without throwing.
     */
    private FutureTask<List<AppItem>> allAppsTask = new FutureTask<>(new Callable<List<AppItem>>() {
        @Override
        public List<AppItem> call() throws Exception {
            long start = System.currentTimeMillis();
            scanInstalledApps();
            syncItemModels();
            buildVisibleApps();
            allAppsLoaded = true;
            Logger.debug(TAG, "preloadAllInstalledAppsTask time : " + (System.currentTimeMillis() - start));
            return allInstalledApps;
        }
    });
    public volatile boolean allAppsLoaded;

    /**
     * Like launchAppsTask, this FutureTask runs once; later calls return without scanning again.
     */
    public void startAllAppsTask() {
        ThreadUtils.runInBackground(allAppsTask);
    }

    /**
     * getLauncherAppsWait waits on this task, so it should be started before that call or the wait
     * runs to its 30-second timeout.
     */
    public void startLaunchAppsTask() {
        ThreadUtils.runInBackground(launchAppsTask);
    }

    /**
     * 将某个app展示在hidden app列表
     */
    private void addToHideAppShowList(String pkg) {
        // The stored value is a '#'-separated list of package names: it is split into a set to
        // test membership, and a missing package is appended after another '#', so "a#b" plus "c"
        // becomes "a#b#c".
        String hideAppShowList = NotificationServiceConfigManager.getHideAppShowList();
        HashSet<String> list = new HashSet<>(Arrays.asList(hideAppShowList.split("#")));
        if (!list.contains(pkg)) {
            NotificationServiceConfigManager.setHideAppShowList(hideAppShowList + "#" + pkg);
            Logger.debug(TAG, "addToHideAppShowListSP " + pkg);
        }
    }

    /**
     * Returns false, in this order, for this app's own package, packages in either GmsSupport set,
     * packages with PACKAGE_PREFIX, device apps that have no launch intent, and container apps
     * that VirtualCore reports as not launchable; a package installed in neither place passes.
     */
    public static boolean isEligibleForHiding(String packageName) {
        if (TextUtils.equals(packageName, PrivacySpaceApplication.instance().getPackageName())) {
            return false;
        }
        if (com.elrozo.virtual.GmsSupport.GOOGLE_APP.contains(packageName)) {
            return false;
        }
        if (com.elrozo.virtual.GmsSupport.GOOGLE_SERVICE.contains(packageName)) {
            return false;
        }
        if (packageName.startsWith(PACKAGE_PREFIX)) {
            return false;
        }
        if (AppUtils.isAppInstalled(packageName)) {
            if (ContextUtils.getContext().getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                //没有入口的应用，过滤掉
                return false;
            }
        }
        if (VirtualCore.get().isAppInstalled(packageName) && !VirtualCore.get().isPackageLaunchable(packageName)) {
            return false;
        }
        return true;
    }

    /**
     * 是否是自家的应用
     */
    public static boolean isOwnPackage(String packageName) {
        // Null or empty names give false, as they are checked before the prefix test.
        return !TextUtils.isEmpty(packageName) && packageName.startsWith(PACKAGE_PREFIX);
    }


    /**
     * A single listener slot: setListener replaces it, and removeListener clears it only when
     * handed the same instance.
     */
    InstalledAppListener listener;

    /**
     * 删除已隐藏的app。会从分身卸载此app，并通过listener回调刷新列表
     */
    public void uninstallHiddenApp(final String packageName) {
        // Runs on the main thread and looks the package up only in launcherApps, so a package not
        // in that list is ignored. The item is taken out of the list and config before VirtualCore
        // uninstalls it, and the list change is then pushed to the listener.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppItem appItem = findAppByPackage(packageName);
                if (appItem == null) {
                    return;
                }
                appItem.hidden = false;
                // 删除这个app
                removeItem(appItem);
                VirtualAppManager.getInstance().uninstallApp(appItem.getPackageName());
                notifyDataChanged();

                // stat
                StatisticsReporter.getInstance().sendStatisticWithExtra("hidden_app", "uninstall_app",
                        appItem.getPackageName(), false);
            }
        });
    }

    /**
     * 移除缓存的app信息
     */
    public synchronized void removeCachedApp(String packageName) {
        // Touches only the map; launcherApps keeps any item for the package, which
        // removeAppByPackage also removes.
        if (packageName == null) {
            return;
        }
        synchronized (appsByPackage) {
            appsByPackage.remove(packageName);
        }
    }

    /**
     * The map entry is dropped first, so removeItem finds nothing there and puts the item back
     * into the map only if AppUtils still reports the package as installed on the device. For a
     * package uninstalled from the device, it ends up in neither list.
     */
    public void removeAppByPackage(String packageName) {
        removeCachedApp(packageName);
        AppItem appItem = null;
        for (AppItem item : launcherApps) {
            if (TextUtils.equals(item.getPackageName(), packageName)) {
                appItem = item;
                item.hidden = false;
                break;
            }
        }
        if (appItem != null) {
            removeItem(appItem);
            notifyDataChanged();
        }
    }

    /**
     * Collections.sort is stable, so hidden items move to the front with their relative order
     * kept: [A not hidden, B hidden, C hidden] becomes [B, C, A]. The sorted copy then replaces
     * launcherApps through mergeAppList with removeAll set.
     */
    public synchronized void sortByChecked() {
        ArrayList<AppItem> newAppItems = new ArrayList<>(launcherApps);
        Collections.sort(newAppItems, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                if (o1.hidden == o2.hidden) {
                    return 0;
                }
                return o1.hidden ? -1 : 1;
            }
        });

        mergeAppList(newAppItems, true, false);
        notifyDataChanged();
    }

    /**
     * Removes the element equal to info from launcherApps, then clears hidden on the map entry so
     * buildVisibleApps lists it again; if the map has no entry, info itself is added when the
     * package is still on the device.
     */
    private synchronized void removeItem(AppItem info) {
        if (info == null) {
            return;
        }

        synchronized (launcherApps) {
            launcherApps.remove(info);
        }
        synchronized (appsByPackage) {
            AppItem appItem = appsByPackage.get(info.packageName);
            if (appItem != null) {
                appItem.hidden = false;
            } else if (AppUtils.isAppInstalled(info.packageName)) {
                appsByPackage.put(info.packageName, info);
            }
        }

        saveAppConfig();
    }

    /**
     * Waits at most 30 seconds; on interrupt, failure or timeout it logs and returns launcherApps
     * as it stands, which may be partial or empty.
     */
    public List<AppItem> getLauncherAppsWait() {
        try {
            return launchAppsTask.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.info("InstalledAppManager", "getLauncherAppsMayWait InterruptedException appSize=" + launcherApps);
            e.printStackTrace();
        } catch (ExecutionException e) {
            Logger.info("InstalledAppManager", "getLauncherAppsMayWait ExecutionException appSize=" + launcherApps);
            e.printStackTrace();
        } catch (TimeoutException e) {
            Logger.info("InstalledAppManager", "getLauncherAppsMayWait TimeoutException appSize=" + launcherApps);
            e.printStackTrace();
        }
        return launcherApps;
    }

    /**
     * 等待所有已安装应用加载完成，失败时直接重新构建列表
     */
    public List<AppItem> getAllAppsWait() {
        // A failed or slow load falls back to whatever appsByPackage holds at that moment, which
        // may be an incomplete scan.
        try {
            return allAppsTask.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return buildVisibleApps();
    }

    /**
     * Hands off entirely to RecommendAppManager.saveDeletedApps.
     */
    public void refreshRecommend() {
        RecommendAppManager.getInstance().saveDeletedApps();
    }

    public static InstalledAppManager2 getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager2.class) {
                if (instance == null) {
                    instance = new InstalledAppManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so the singleton does not hold on to any Activity.
     */
    private InstalledAppManager2() {
        this.context = PrivacySpaceApplication.instance();
        this.packageManager = context.getPackageManager();
    }

    public void setListener(InstalledAppListener listener) {
        this.listener = listener;
    }

    public void removeListener(InstalledAppListener listener) {
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    /**
     * 把手机中新安装的app加入缓存
     */
    public synchronized void addInstalledApp(String packageName) {
        // A package the PackageManager cannot find is ignored; an eligible one is cached with
        // hidden false, replacing any existing entry for that name.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (isEligibleAppInfo(packageInfo)) {
            synchronized (appsByPackage) {
                appsByPackage.put(packageInfo.packageName, new AppItem(packageInfo, false));
            }
        }
    }

    /**
     * Linear scan of launcherApps only; with duplicates the last match wins, and a null or empty
     * name returns null.
     */
    public AppItem findAppByPackage(String packageName) {
        AppItem appItem = null;
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < launcherApps.size(); i++) {
                if (packageName.equals(launcherApps.get(i).packageName)) {
                    appItem = launcherApps.get(i);
                }
            }
        }
        return appItem;
    }

    private boolean isInstallSupported(String packageName) {
        // An empty ABI set is treated as 64-bit capable, so packages with no native libraries
        // never get true here.
        Set<String> abis = com.elrozo.virtual.helper.g.NativeLibraryHelperCompat.getPackageABIs(packageName);
        boolean bit64Support = abis.isEmpty() || com.elrozo.virtual.helper.g.NativeLibraryHelperCompat.contain64bitAbi(abis);
        // True only on a 64-bit runtime when the package lists ABIs and contain64bitAbi rejects
        // them; buildVisibleApps stores this result in item.invalid.
        return com.elrozo.virtual.client.l.VirtualRuntime.is64bit() && !bit64Support;
    }

    /**
     * Copies the map values under its lock, then for each non-hidden item resets checked and
     * recomputes invalid. The result replaces allInstalledApps, whose order follows HashMap
     * iteration and is not stable between builds; the live list is returned.
     */
    public synchronized List<AppItem> buildVisibleApps() {
        ArrayList<AppItem> newAllInstalledApps = new ArrayList<>();
        List<AppItem> items;
        synchronized (appsByPackage) {
            items = new ArrayList<>(appsByPackage.values());
        }
        for (AppItem item : items) {
            if (!item.hidden) {
                item.checked = false;
                item.invalid = isInstallSupported(item.packageName);
                newAllInstalledApps.add(item);
            }
        }
        allInstalledApps.clear();
        allInstalledApps.addAll(newAllInstalledApps);
        return allInstalledApps;
    }

    /**
     * Returns the live list; changes callers make go straight into the state that saveAppConfig
     * persists.
     */
    public List<AppItem> getLauncherApps() {
        return launcherApps;
    }

    // 将隐藏后的应用程序列表保存到文件中
    public synchronized void saveAppConfig() {
        // Every element, placeholder included, is converted with toSerializable and written as one
        // list under SERIAL_FILE_NAME.
        List<AppItem.VirtualAppSnapshot> tempItems = new ArrayList<>();
        for (int i = 0; i < launcherApps.size(); i++) {
            tempItems.add(launcherApps.get(i).toSerializable());
        }
        AppListStore.writeObject(context, SERIAL_FILE_NAME, tempItems);
    }


    /**
     * With removeAll the list is cleared first; each given item replaces an equal element in place
     * or is appended. With removeBad the result is stably sorted hidden-first, so [A hidden, C not
     * hidden] merged with [B hidden] becomes [A, C, B], then [A, B, C]. Null appItems skips both
     * merge and sort, and ensurePlaceholder runs in every case.
     */
    final void mergeAppList(List<AppItem> appItems, boolean removeAll, boolean removeBad) {
        synchronized (launcherApps) {
            if (removeAll) {
                launcherApps.clear();
            }
            if (appItems != null) {
                for (AppItem item : appItems) {
                    int which = launcherApps.indexOf(item);
                    if (which != -1) {
                        launcherApps.set(which, item);
                    } else {
                        launcherApps.add(item);
                    }
                }
                if (removeBad) {
                    ArrayList<AppItem> newAppItems = new ArrayList<>(launcherApps);
                    Collections.sort(newAppItems, new Comparator<AppItem>() {
                        @Override
                        public int compare(AppItem o1, AppItem o2) {
                            if (o1.hidden == o2.hidden) {
                                return 0;
                            }
                            return o1.hidden ? -1 : 1;
                        }
                    });
                    launcherApps.clear();
                    launcherApps.addAll(newAppItems);
                }
            }
            ensurePlaceholder();
        }
    }

    /**
     * Does not install into VirtualCore; the single item only goes through installAndSync's icon
     * cache, hidden marking and merge.
     */
    public void installApp(AppItem appItem) {
        List<AppItem> appItems = new ArrayList<>();
        appItems.add(appItem);
        installAndSync(appItems);
    }


    /**
     * Runs on a background thread: items already hidden go straight to postList, items needing a
     * download are handed to ApkDownloader, and the rest are installed from item.path. The
     * callback's onSuccess is posted even when some installs failed.
     */
    public void installApps(final List<AppItem> apps, final VirtualAppManager.InstallCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean needDownload = false;
                // Synchronized because the download callbacks add to this list and copy it apart
                // from the loop that fills it.
                final List<AppItem> postList = Collections.synchronizedList(new ArrayList<AppItem>());
                for (final AppItem item : apps) {
                    if (item.hidden) {
                        postList.add(item);
                        continue;
                    }
                    if (item.needDownload) {
                        needDownload = true;
                        ApkDownloader downloader = ApkDownloader.getInstance();
                        downloader.download(new DownloadManager.DownloadCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(final String progress) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            Logger.infoArgs("HUDEBUG", new Object[]{"progress:" + progress});
                                            String string = PrivacySpaceApplication.instance().getString(R.string.update_app);
                                            String msg = String.format(string, item.appName);
                                            msg += " " + progress + "%";
                                            listener.showMessage(msg);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFinished(String path, boolean isUpdate) {
                                // Only a successful download install marks the item hidden and
                                // adds it to postList.
                                InstallResult installResult = VirtualCore.get().installPackage(path, 4);
                                if (installResult != null && installResult.isSuccess) {
                                    item.hidden = true;
                                    // stat
                                    StatisticsReporter.getInstance().sendStatisticWithExtra("hidden_app", "install_vapp",
                                            item.getPackageName(), false);
                                    postList.add(item);
                                }
                                // Each finished download syncs the whole postList gathered so far,
                                // so with two downloads earlier items are merged twice;
                                // mergeAppList replaces equal elements, so this adds no
                                // duplicates.
                                installAndSync(new ArrayList<>(postList));
                            }

                            @Override
                            public void onError() {
                                // A failed download still syncs the items already collected, so
                                // earlier successes are not lost.
                                installAndSync(new ArrayList<>(postList));
                            }
                        });
                        continue;
                    }
                    // Installs from the item's own path; failure leaves the item unchanged and
                    // only shows a toast naming its label.
                    InstallResult installResult = VirtualCore.get().installPackage(item.path, 8);
                    if (installResult != null && installResult.isSuccess) {
                        item.hidden = true;
                        // stat
                        StatisticsReporter.getInstance().sendStatisticWithExtra("hidden_app", "install_vapp",
                                item.getPackageName(), false);
                        postList.add(item);
                        addToHideAppShowList(item.packageName);
                    } else {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // 当安装失败时，提示用户安装失败的信息
                                ToastHelper.showToast(String.format(context.getString(R.string.app_install_failed), item.getLabel()));
                            }
                        });
                    }
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
                // When any download was started, the download callbacks perform the sync instead,
                // so it is skipped here to avoid an extra pass before they finish.
                if (!needDownload) {
                    installAndSync(postList);
                }
            }
        });
    }

    /**
     * Icons are saved on a background thread while holding the appsByPackage lock, then the main
     * thread marks matching map entries hidden, merges the items hidden-first into launcherApps,
     * notifies, saves and calls onSyncFinished. Items absent from the map are still merged with
     * their own hidden flag.
     */
    public void installAndSync(final List<AppItem> appItems) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (appItems != null && !appItems.isEmpty()) {
                    synchronized (appsByPackage) {
                        for (AppItem item : appItems) {
                            // 将icon缓存到本地
                            saveAppIcon(item.packageName);
                        }
                    }
                }

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appItems != null && !appItems.isEmpty()) {
                            synchronized (appsByPackage) {
                                for (AppItem item : appItems) {
                                    AppItem appItem = appsByPackage.get(item.packageName);
                                    if (appItem != null) {
                                        appItem.hidden = true;
                                    }
                                }
                            }
                        }
                        // 将安装的app添加到列表中去
                        mergeAppList(appItems, false, true);
                        notifyDataChanged();
                        saveAppConfig();
                        if (listener != null) {
                            listener.onSyncFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * Out-of-range positions return null, whereas isPlaceholderAt treats them as placeholders.
     */
    public AppItem getAppAt(int pos) {
        if (pos < 0 || pos >= launcherApps.size()) {
            return null;
        }
        return launcherApps.get(pos);
    }

    /**
     * Adjacent swaps shift the items between the two indices by one and leave the moved item at
     * toIndex: moving 1 to 3 in [A, B, C, D] gives [A, C, D, B]. The final set rewrites the same
     * item, and an index out of range throws on the main thread.
     */
    public void moveApp(final int fromIndex, final int toIndex) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AppItem removeItem = launcherApps.get(fromIndex);

                if (fromIndex < toIndex) {
                    for (int i = fromIndex; i < toIndex; i++) {
                        Collections.swap(launcherApps, i, i + 1);
                    }
                } else if (fromIndex > toIndex) {
                    for (int i = fromIndex; i > toIndex; i--) {
                        Collections.swap(launcherApps, i, i - 1);
                    }
                }
                launcherApps.set(toIndex, removeItem);
                saveAppConfig();
            }
        });
    }

    public int getVisibleAppCount() {
        // The placeholder is not an app: [A, B, placeholder] gives 2.
        return hasPlaceholderItem() ? launcherApps.size() - 1 : launcherApps.size();
    }

    /**
     * ApiModule under the name API_NAME that posts an empty JSON object and stores the returned
     * list through RecommendAppManager.saveServerApps.
     */
    public static class GuojiRecommendHandler implements ApiModule {

        public static final String API_NAME = "getGuojiAppRecommend";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public boolean onResult(boolean ok, JSONObject result) {
            // Only a successful call with errno 0 is read; a missing or empty "data" array saves
            // nothing, and the method returns true in every case.
            if (ok && result != null && result.optInt("errno") == 0) {
                try {
                    JSONArray arr = result.optJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        List<String> ret = new ArrayList<>(arr.length());
                        for (int i = 0; i < arr.length(); i++) {
                            // A non-string element makes the cast throw; the catch logs it and the
                            // names collected so far are not saved.
                            ret.add((String) arr.get(i));
                        }
                        RecommendAppManager.getInstance().saveServerApps(ret);
                    }
                } catch (Throwable e) {
                    Logger.debugException(TAG, e);
                }
            }
            return true;
        }

        @Override
        public JSONObject buildPostData() {
            return new JSONObject();
        }
    }
}
