/*
 * Caches the launchable apps other than this one and marks those named in the message-box show
 * list, which NotificationServiceConfigManager stores as a '#'-separated string of package names.
 * refreshAppList loads the cache once through queryLauncherActivities and toAppInfo. On every call
 * it reapplies the isPrivate flags and returns a new list sorted into private, recommended (as
 * AppManager reports) and remaining groups. addApp and removeApp patch the cache in place and do
 * nothing while no cache exists or a load is flagged. Icon lookups trigger a load when the cache
 * is still null.
 */
package com.talrobex.privacy.work.manager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.notification.builder.NotificationHelper;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.AppLockAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppListManager {
    private static final String TAG = "AppListManager";

    private static volatile AppListManager instance;
    /**
     * Null until the first refreshAppList; after that it is the CopyOnWriteArrayList built by
     * loadAppList, kept in load order rather than in the order refreshAppList returns.
     */
    private List<AppLockAppInfo> appInfos = null;
    /**
     * True only while refreshAppList runs loadAppList; addApp and removeApp return early while it
     * is set.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private PackageManager packageManager;

    private AppListManager() {
        packageManager = AppContext.getContext().getPackageManager();
    }

    @NonNull
    private List<PackageInfo> getInstalledPackageInfos() {
        //获取所有应用信息
        List<PackageInfo> packages = new ArrayList<>();
        try {
            synchronized (AppListManager.class) {
                //尝试获取列表
                packages.addAll(packageManager.getInstalledPackages(0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return packages;
    }


    public static AppListManager getInstance() {
        //使用双重校验提高效率
        if (instance == null) {
            synchronized (AppListManager.class) {
                if (instance == null) {
                    instance = new AppListManager();
                }
            }
        }

        return instance;
    }

    /**
     * Produces one entry per launcher activity that passes the checks, so a package with two
     * launcher activities appears twice. The list is sorted before applySelectedState runs, so the
     * cached order reflects the isPrivate values as toAppInfo left them.
     */
    private List<AppLockAppInfo> loadAppList() {
        List<ResolveInfo> allLauncherActivities = queryLauncherActivities();
        List<AppLockAppInfo> sysAppList = new CopyOnWriteArrayList<>();
        for (ResolveInfo info : allLauncherActivities) {
            //忽略此应用本身
            if (AppContext.getContext().getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            // A package is kept only if the package manager also gives it a launch intent.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);
            if (launchIntent != null) {
                sysAppList.add(toAppInfo(info));
            }
        }
        // The copy into a CopyOnWriteArrayList lets removeApp delete while iterating and lets
        // readers iterate while another call adds or removes entries.
        return new CopyOnWriteArrayList<>(sortAppList(sysAppList));
    }

    private List<ResolveInfo> queryLauncherActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    public int getAppCount() {
        return appInfos != null ? appInfos.size() : 0;
    }

    /**
     * Matches on the display label, not the package name; the first match wins, and null is
     * returned when nothing matches.
     */
    public Drawable getIconByName(String name) {
        if (appInfos == null) {
            refreshAppList();
        }
        for (AppLockAppInfo appInfo : appInfos) {
            if (TextUtils.equals(name, appInfo.appName)) {
                return appInfo.icon;
            }
        }
        return null;
    }

    public boolean isLoading() {
        return loading.get();
    }

    /**
     * Skips packages already cached and unknown packages. New entries take their label and icon
     * from ApplicationInfo and are appended at the end without re-sorting or setting isPrivate.
     */
    public void addApp(String packageName) {
        if (appInfos == null) {
            return;
        }

        if (loading.get()) {
            return;
        }

        try {
            for (AppLockAppInfo appInfo : appInfos) {
                if (TextUtils.equals(appInfo.packageName, packageName)) {
                    return;
                }
            }

            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            AppLockAppInfo sys = new AppLockAppInfo();
            sys.appName = info.loadLabel(packageManager).toString();
            sys.packageName = info.packageName;
            sys.icon = info.loadIcon(packageManager);
            appInfos.add(sys);
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    public void removeApp(String packageName) {
        // Runs before the cache checks, so the notification keyed by the package name plus "1" is
        // removed even when there is no cache or a load is running.
        NotificationContentProvider.removeNotification(packageName + "1");
        if (appInfos == null) {
            return;
        }

        if (loading.get()) {
            return;
        }

        for (AppLockAppInfo appInfo : appInfos) {
            if (TextUtils.equals(appInfo.packageName, packageName)) {
                // Removing inside the for-each is allowed because the CopyOnWriteArrayList
                // iterator walks a snapshot. Returning right after the removal drops only the
                // first matching entry.
                appInfos.remove(appInfo);
                return;
            }
        }

    }

    public Drawable getIconByPackage(String packageName) {
        if (appInfos == null) {
            refreshAppList();
        }

        for (AppLockAppInfo appInfo : appInfos) {
            if (TextUtils.equals(packageName, appInfo.packageName)) {
                return appInfo.icon;
            }
        }

        return null;
    }

    /**
     * Asks the package manager directly, independent of the cache; returns null when the package
     * is not installed.
     */
    public Drawable getAppIcon(@NonNull String packageName) {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(packageName);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            //DoNothing
        }
        return null;
    }

    /**
     * Appends "#pkg" for each non-empty package to the stored string without removing duplicates.
     * Example: stored "a" with set {b, a} gives "a#b#a" (set order may vary). An empty result is
     * saved as "#".
     */
    private void saveSelectedPackages(Set<String> set, String selectedApps) {
        StringBuilder sb = new StringBuilder();
        sb.append(selectedApps);
        for (String pkg : set) {
            if (!TextUtils.isEmpty(pkg)) {
                sb.append("#" + pkg);
            }
        }
        String showList = sb.toString();
        if (TextUtils.isEmpty(showList)) {
            NotificationServiceConfigManager.setSystemAppShowList("#");
        } else {
            NotificationServiceConfigManager.setSystemAppShowList(showList);
        }
    }

    @NonNull
    private List<ApplicationInfo> getInstalledApplicationInfos() {
        //获取所有应用信息
        List<ApplicationInfo> applications = new ArrayList<>();
        try {
            synchronized (AppListManager.class) {
                //尝试获取列表
                List<PackageInfo> packageInfos = getInstalledPackageInfos();
                if (!packageInfos.isEmpty()) {
                    for (PackageInfo packageInfo : packageInfos) {
                        applications.add(packageInfo.applicationInfo);
                    }
                } else {
                    //获取系统列表失败
                    applications.addAll(packageManager.getInstalledApplications(0));
                }
            }
        } catch (Throwable e) {
            return new ArrayList<>();
        }
        return applications;
    }

    /**
     * synchronized so only one load runs at a time. An empty cache counts as unloaded, so a load
     * that found nothing is retried on the next call. Both branches reapply the flags and return a
     * newly sorted list, leaving the cached list's own order unchanged.
     */
    public synchronized List<AppLockAppInfo> refreshAppList() {
        if (appInfos == null || appInfos.isEmpty()) {
            loading.set(true);
            appInfos = loadAppList();
            loading.set(false);
            applySelectedState(appInfos);
            return sortAppList(appInfos);
        } else {
            applySelectedState(appInfos);
            return sortAppList(appInfos);
        }
    }

    /**
     * Returns false when the config switch is off, and true when the stored list holds no
     * non-empty name.
     */
    public boolean isMessageBoxListEmpty() {
        if (!NotificationHelper.isConfigEnabled()) {
            AdLogUtils.Logger.debug(TAG, "消息盒子开关没打开");
            return false;
        }
        String localCloudMessageAppList = NotificationServiceConfigManager.getSystemAppShowList();
        // split drops trailing empty strings. Example: "#" yields an empty array, so the result is
        // true. "" yields [""], whose only element is empty and last, so the result is true. "#a"
        // yields ["", "a"]; the loop stops at "a", so the result is false.
        String[] apps = localCloudMessageAppList.split("#");

        AdLogUtils.Logger.debug(TAG, "消息盒子列表 " + Arrays.toString(apps));
        boolean result = false;
        if (apps.length <= 0) {
            result = true;
        } else {
            for (int i = 0; i < apps.length; i++) {
                if (!TextUtils.isEmpty(apps[i])) {
                    break;
                }

                if (i == apps.length - 1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Only ever sets isPrivate to true and never clears it, so an app that leaves the show list
     * keeps the flag on its cached object.
     */
    private void applySelectedState(List<AppLockAppInfo> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }

        String appIds = NotificationServiceConfigManager.getSystemAppShowList();
        HashMap<String, String> selectedApps = PrivacySettings.getLocalLockedApps();
        Set<String> set = null;

        boolean firstUsagePrivateMsg = PrivacySettings.getFirstUsagePrivateMsg();
        // Runs once: the first-use flag is cleared, and the locked package names are merged into
        // the stored show list. Only those locked names are used to mark apps on this pass.
        if (firstUsagePrivateMsg && selectedApps != null && !selectedApps.isEmpty()) {
            //首次使用时以本地已锁定的应用为准
            PrivacySettings.setFirstUsagePrivateMsg(false);
            Set<String> keySet = selectedApps.keySet();
            set = keySet;

            saveSelectedPackages(set, appIds);
        } else {
            // The stored string is split on '#', so empty segments such as the one before a
            // leading '#' end up in the set as empty strings.
            set = new HashSet<>(Arrays.asList(appIds.split("#")));
        }

        for (AppLockAppInfo info : apps) {
            if (set.contains(info.packageName)) {
                info.isPrivate = true;
            }
        }
    }

    /**
     * A null list gives an immutable empty list, and an empty list is returned as is. Otherwise
     * each app goes to exactly one group: private first, then recommended, then the rest. Each
     * group is sorted with AppComparator.
     */
    @NonNull
    private List<AppLockAppInfo> sortAppList(List<AppLockAppInfo> apps) {
        if (apps == null) {
            return Collections.emptyList();
        }
        if (apps.isEmpty()) {
            return apps;
        }

        Comparator<AppLockAppInfo> comparator = new AppComparator();
        List<AppLockAppInfo> privateList = new ArrayList();
        List<AppLockAppInfo> selectedList = new ArrayList<>();
        List<AppLockAppInfo> cnList = new ArrayList<>();
        List<AppLockAppInfo> commonList = new ArrayList<>();

        for (AppLockAppInfo info : apps) {
            if (info.isPrivate) {
                privateList.add(info);
            } else if (AppManager.getInstance().isRecommended(info.packageName)) {
                selectedList.add(info);
            } else {
                cnList.add(info);
            }
        }

        Collections.sort(privateList, comparator);
        Collections.sort(selectedList, comparator);
        Collections.sort(cnList, comparator);
        commonList.addAll(privateList);
        commonList.addAll(selectedList);
        commonList.addAll(cnList);
        return commonList;
    }

    private void insertApp(List<AppLockAppInfo> cnList, Set<String> cnAppSet, AppLockAppInfo info) {
        String appNames = NotificationServiceConfigManager.getSystemAppShowList();
        if (cnAppSet != null && cnAppSet.contains(info.packageName)) {
            //置顶并标记为私密
            Set<String> apps = new HashSet<>(Arrays.asList(appNames.split("#")));
            if (!apps.contains(info.packageName)) {
                NotificationServiceConfigManager.setSystemAppShowList(appNames + "#" + info.packageName);
            }

            cnList.add(0, info);
            info.isPrivate = true;
        } else {
            cnList.add(info);
        }
    }

    /**
     * Label and icon come from the resolved activity. checked becomes true for system apps; if the
     * package lookup fails, checked keeps its default.
     */
    private AppLockAppInfo toAppInfo(ResolveInfo info) {
        AppLockAppInfo sys = new AppLockAppInfo();
        sys.appName = info.loadLabel(packageManager).toString();
        sys.packageName = info.activityInfo.packageName;
        sys.icon = info.loadIcon(packageManager);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(sys.packageName, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                sys.checked = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sys;
    }

    private AppLockAppInfo toAppInfo(ApplicationInfo info) {
        AppLockAppInfo sys = new AppLockAppInfo();
        sys.appName = info.loadLabel(packageManager).toString();
        sys.packageName = info.packageName;
        sys.icon = info.loadIcon(packageManager);
        sys.checked = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        return sys;
    }


    /**
     * Orders by the natural ordering of the values getIndexLetter returns for each app name.
     * Collections.sort is stable, so apps with equal values keep their input order.
     */
    class AppComparator implements Comparator<AppLockAppInfo> {
        @Override
        public int compare(AppLockAppInfo lhs, AppLockAppInfo rhs) {
            return lhs.getIndexLetter(lhs.appName).compareTo(rhs.getIndexLetter(rhs.appName));
        }

    }
}
