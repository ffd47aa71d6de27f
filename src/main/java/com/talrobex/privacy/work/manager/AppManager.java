/*
 * Holds the app-lock state in one singleton: launchable installed apps in appMap keyed by package
 * name, locked packages in lockedMap, and the recommended package list from
 * RecommendLockAppsManager. The constructor loads the recommended list and then the locked set,
 * prunes uninstalled packages, saves the result on a background thread and registers a receiver
 * for package added and removed broadcasts. loadInstalledApps fills appMap and sends
 * ACTION_LOAD_APP_FINISH. Each entry's order field (1 locked, 2 recommended, 3 system, 4 other) is
 * what sortByLockState sorts on. Lock changes are written back through saveLockedAppsAsync.
 */
package com.talrobex.privacy.work.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.receiver.BootBroadcastReceiver;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.AppLockAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用列表管理类，包括列出本地App，缓存锁定应用列表，通知应用数据变化等
 */
public class AppManager {

    private static final String TAG = "AppManager";
    //broadcast the action of load data
    public static final String ACTION_LOAD_APP_FINISH = "com.talrobex.privacy.loadapp.finish";
    /**
     * This string constant is the monitor for replacing and reading recommendPackages.
     */
    private static final String SYNC_FLAG_KEY = "mRecommendSyncFlag";

    private static volatile AppManager instance;

    /**
     * Keyed by package name, so each package has at most one entry; writes go through blocks
     * synchronized on the map.
     */
    private final Map<String, AppLockAppInfo> appMap = new HashMap<>();
    private List<AppDataListener> listeners = new ArrayList<>();

    private List<String> recommendPackages = new ArrayList<>();

    /**
     * Key and value are both the package name. loadLockedApps replaces a null result with an empty
     * map, so the field is non-null once construction finishes.
     */
    private HashMap<String, String> lockedMap = null;

    //系统的包管理方法
    private PackageManager packageManager;
    /**
     * Set to true only at the end of loadInstalledApps.
     */
    private boolean loaded = false;
    private Context context;

    private AppManager() {
        context = AppContext.getContext();
        packageManager = context.getPackageManager();
        //初始化推荐加锁应用及已锁定应用数据
        loadRecommendApps();
        registerPackageReceiver();
    }

    private void removeFromMap(String packageName) {
        synchronized (appMap) {
            appMap.remove(packageName);
        }
    }

    @NonNull
    private List<PackageInfo> getInstalledPackageInfos() {
        //获取所有应用信息
        List<PackageInfo> packages = new ArrayList<>();
        try {
            //尝试获取列表
            packages.addAll(packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return packages;
    }

    public static AppManager getInstance() {
        //使用双重校验提高效率
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }

        return instance;
    }

    public interface AppDataListener {
        void onAppDataChange();

        void onLockAppCountChanged();
    }

    private List<ResolveInfo> queryLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * 加载后台推荐加锁的应用列表
     */
    private void loadRecommendApps() {
        synchronized (SYNC_FLAG_KEY) {
            recommendPackages = RecommendLockAppsManager.getInstance().getRecommendApps();
        }
        loadLockedApps();
    }

    private void loadLockedApps() {
        //加载存储中已经存储的应用锁的数据
        lockedMap = PrivacySettings.getLocalLockedApps();
        if (lockedMap == null) {
            lockedMap = new HashMap<>();
        }

        //初始化应用锁默认的应用列表/第一次加载成功应用锁的时候加载默认列表
        if (!PrivacySettings.getFirstInitAppLockFinish()) {
            // While first init is not marked finished, every recommended package is added as
            // locked, including ones later pruned below as uninstalled.
            for (String packageName : recommendPackages) {
                lockedMap.put(packageName, packageName);
            }
        }

        // Uninstalled names are collected first and removed afterwards, because removing from a
        // HashMap while iterating its key set throws ConcurrentModificationException.
        List<String> uninstallAppList = new ArrayList<>();
        Set<String> lockedApps = lockedMap.keySet();
        //判断当前的应用锁中的应用是否已经被卸载
        if (!lockedApps.isEmpty()) {
            for (String packageName : lockedApps) {
                boolean hasAppInstalled = AppUtils.isAppInstalled(packageName);
                if (!hasAppInstalled) {
                    uninstallAppList.add(packageName);
                }
            }
        }

        //删除掉已经被卸载的应用的数据
        for (String packageName : uninstallAppList) {
            lockedMap.remove(packageName);
        }

        //重新保存本地数据
        saveLockedAppsAsync();
        AdLogUtils.Logger.debug(TAG, "local save locked app=" + lockedMap.toString());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        BootBroadcastReceiver packageReceivers = new BootBroadcastReceiver();
        context.registerReceiver(packageReceivers, intentFilter);
    }

    /**
     * 发送广播
     */
    private void sendLoadFinishBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOAD_APP_FINISH);
        AppContext.getContext().sendBroadcast(intent);
    }

    /**
     * Returns the live map; the lock covers only the return, not the caller's later use.
     */
    public HashMap getLockedMap() {
        synchronized (lockedMap) {
            return lockedMap;
        }
    }

    /**
     * A fresh list in HashMap iteration order, which is unordered; the app objects themselves are
     * shared with appMap.
     */
    public List<AppLockAppInfo> getAppList() {
        return new ArrayList<>(appMap.values());
    }

    public List<String> getRecommendPackages() {
        return recommendPackages;
    }

    //已安装的推荐加锁应用
    public List<AppLockAppInfo> getRecommendApps() {
        List<AppLockAppInfo> apps = new ArrayList<>();
        synchronized (SYNC_FLAG_KEY) {
            for (String packageName : recommendPackages) {
                AppLockAppInfo info = appMap.get(packageName);
                if (info != null) {
                    apps.add(info);
                }
            }
        }
        return apps;
    }

    /**
     * Sorts on the order values already stored in the entries without recomputing them;
     * getAppListWithLockState recomputes them first.
     */
    public List<AppLockAppInfo> getSortedAppList() {
        List<AppLockAppInfo> lockAppInfos = new ArrayList<>(appMap.values());
        sortByLockState(lockAppInfos);
        return lockAppInfos;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Prunes uninstalled packages in the same way as loadLockedApps. It then saves through
     * setInitLockedApps rather than setLocalLockedApps and refreshes AppListManager on a
     * background thread.
     */
    public void syncLockedApps() {
        if (lockedMap == null) {
            return;
        }

        List<String> uninstallAppList = new ArrayList<>();
        Set<String> lockedApps = lockedMap.keySet();
        if (!lockedApps.isEmpty()) {
            for (String packageName : lockedApps) {
                boolean hasAppInstalled = AppUtils.isAppInstalled(packageName);
                if (!hasAppInstalled) {
                    uninstallAppList.add(packageName);
                }
            }
        }

        for (String packageName : uninstallAppList) {
            lockedMap.remove(packageName);
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                PrivacySettings.setInitLockedApps(lockedMap);
                AppListManager.getInstance().refreshAppList();// 刷新列表
            }
        });
    }

    //异步保存到本地
    public void saveLockedAppsAsync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                PrivacySettings.setLocalLockedApps(lockedMap);
            }
        });
    }

    /**
     * Skips every package starting with "com.talrobex.privacy". Entries are only added or replaced,
     * never removed. loaded is set and the broadcast sent even when nothing is found.
     */
    public void loadInstalledApps() {
        synchronized (AppManager.class) {
            AdLogUtils.Logger.info(TAG, "+++start load install app++++");
            List<ResolveInfo> allLauncherActivities = queryLauncherActivities();
            if (!allLauncherActivities.isEmpty()) {
                for (ResolveInfo info : allLauncherActivities) {
                    if (info.activityInfo.packageName.startsWith("com.talrobex.privacy")) {
                        continue;
                    }
                    // toAppInfo computes each entry's order from the current lockedMap and
                    // recommendPackages, and addAppInfo replaces any earlier entry for the same
                    // package.
                    addAppInfo(toAppInfo(info));
                }
            }
            AdLogUtils.Logger.info(TAG, "+++end load size=" + appMap.values().size());
            // loaded is set before the broadcast, so receivers that check isLoaded see true.
            loaded = true;
            sendLoadFinishBroadcast();
        }
    }

    private void loadAppByPackage(String aimPackage) {
        //如果是第一次进入，则不执行更新的过程
        if (TextUtils.isEmpty(aimPackage) || appMap.isEmpty()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(aimPackage);
        // Restricting the intent to one package resolves at most one launcher activity; packages
        // without one are not added.
        ResolveInfo launcherActivity = packageManager.resolveActivity(intent, 0);
        if (launcherActivity != null && launcherActivity.activityInfo != null) {
            addAppInfo(toAppInfo(launcherActivity));
        }
    }

    /**
     * Replaces the list, then sets order to 2 for each recommended package that is cached and not
     * locked. Entries for packages that were dropped from the list keep their order.
     */
    public void setRecommendPackages(List<String> packageNames) {
        synchronized (SYNC_FLAG_KEY) {
            recommendPackages = packageNames;
        }
        AdLogUtils.Logger.info("debugtrace","apps="+packageNames);
        AdLogUtils.Logger.info("debugtrace","mLockedAppsMap="+lockedMap.keySet().toString());
        for (String packageName : recommendPackages) {
            boolean hasLockedApp = (lockedMap != null) && lockedMap.containsKey(packageName);
            boolean hasNormalApp = appMap.containsKey(packageName);
            if (hasLockedApp || !hasNormalApp) {
                continue;
            }
            synchronized (appMap) {
                AppLockAppInfo info = appMap.get(packageName);
                info.order = 2;
                AdLogUtils.Logger.info("debugtrace","+++appname="+packageName);
            }
        }
    }

    public boolean isRecommended(String packageName) {
        boolean contains;
        synchronized (SYNC_FLAG_KEY) {
            contains = recommendPackages.contains(packageName);
        }
        return contains;
    }

    /**
     * No-op if already locked. Unlike lockAppAndNotify, it leaves the cached entry's order and the
     * listeners untouched.
     */
    public void lockApp(AppLockAppInfo item) {
        boolean isLocked = lockedMap.containsKey(item.packageName);
        if (isLocked) {
            return;
        }

        synchronized (lockedMap) {
            lockedMap.put(item.packageName, item.packageName);
        }

        saveLockedAppsAsync();
    }

    /**
     * The entry's order becomes 1 and listeners are notified only when isNotify is true and the
     * package is cached; the lock is saved either way.
     */
    public void lockAppAndNotify(AppLockAppInfo item, boolean isNotify) {
        boolean isLocked = lockedMap.containsKey(item.packageName);
        if (isLocked) {
            return;
        }

        synchronized (lockedMap) {
            lockedMap.put(item.packageName, item.packageName);
        }
        //需要通知时更新排序状态并通知
        if (isNotify && appMap.containsKey(item.packageName)) {
            synchronized (appMap) {
                AppLockAppInfo appInfo = appMap.get(item.packageName);
                appInfo.order = 1;
            }
            notifyAppDataChanged();
        }

        saveLockedAppsAsync();
    }

    /**
     * Saves even when the package was not locked. The cached entry's order is not changed back.
     */
    public void unlockApp(AppLockAppInfo item) {
        boolean isLocked = lockedMap.containsKey(item.packageName);
        if (isLocked) {
            synchronized (lockedMap) {
                lockedMap.remove(item.packageName);
            }
        }

        saveLockedAppsAsync();
    }

    public AppLockAppInfo getAppInfo(String packageName) {
        return appMap.get(packageName);
    }

    /**
     * Duplicates are detected with equals, so the same listener registers once.
     */
    public void addListener(@NonNull AppDataListener listener) {
        int index = listeners.indexOf(listener);
        if (index != -1) {
            //已经有这个监听类了
            return;
        }

        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void removeAppEntry(String packageName) {
        if (packageName == null) {
            return;
        }

        removeFromMap(packageName);
    }

    //更新应用信息排列，按照锁定状态排列
    private synchronized void sortByLockState(List<AppLockAppInfo> applications) {
        Collections.sort(applications, new Comparator<AppLockAppInfo>() {
            @Override
            public int compare(AppLockAppInfo object1, AppLockAppInfo object2) {
                int order1 = object1.order;
                int order2 = object2.order;
                if (order1 < order2) {
                    return -1;
                } else if (order1 > order2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Calls listeners on the calling thread, in registration order.
     */
    public void notifyAppDataChanged() {
        for (AppDataListener dataListener : listeners) {
            dataListener.onAppDataChange();
        }
    }

    /**
     * Replaces only packages already cached; a package not in appMap is ignored.
     */
    public void updateApp(AppLockAppInfo info) {
        boolean contains = appMap.containsKey(info.packageName);
        if (!contains) {
            return;
        }
        removeAppEntry(info.packageName);
        addAppInfo(info);
    }

    //1:已锁定 2:推荐 3:系统应用 4:其他
    public int getLockState(AppLockAppInfo item) {
        int order;
        if (lockedMap.get(item.packageName) != null) {
            order = 1;
        } else if (recommendPackages.contains(item.packageName)) {
            order = 2;
        } else if (item.checked) {
            order = 3;
        } else {
            order = 4;
        }
        return order;
    }

    public void removeApp(String packageName) {
        removeAppEntry(packageName);
    }

    //判断是否已经加锁
    public boolean isLocked(String packageName) {
        return lockedMap.containsKey(packageName);
    }

    public void loadApp(String packageName) {
        loadAppByPackage(packageName);
    }

    public void removeListener(@NonNull AppDataListener listener) {
        int index = listeners.indexOf(listener);
        if (index != -1) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    //获取带了锁状态数据的应用列表信息
    public List<AppLockAppInfo> getAppListWithLockState() {
        // The list is a copy, but the entries are the objects stored in appMap, so recomputing
        // order here also updates appMap's entries.
        List<AppLockAppInfo> applications = new ArrayList<>(appMap.values());
        for (AppLockAppInfo info : applications) {
            info.order = getLockState(info);
        }
        sortByLockState(applications);
        return applications;
    }

    //将ResolveInfo转换为应用信息
    private AppLockAppInfo toAppInfo(ResolveInfo info) {
        AppLockAppInfo appInfo = new AppLockAppInfo();
        appInfo.appName = info.loadLabel(packageManager).toString();
        appInfo.packageName = info.activityInfo.packageName;
        appInfo.icon = info.loadIcon(packageManager);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appInfo.checked = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // order is computed last because getLockState reads the checked value set just above.
        appInfo.order = getLockState(appInfo);
        return appInfo;
    }

    /**
     * Null input is ignored. put replaces any entry for the same package, so with several launcher
     * activities per package the last one processed wins.
     */
    private void addAppInfo(AppLockAppInfo info) {
        if (info == null) {
            return;
        }

        synchronized (appMap) {
            appMap.put(info.packageName, info);
        }
    }
}
