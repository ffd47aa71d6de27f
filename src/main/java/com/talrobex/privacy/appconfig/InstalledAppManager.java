/*
 * Builds the list of apps to show from two sources: a snapshot list saved to a file and the apps
 * currently installed in the virtual environment. refresh() reads the snapshot and reloads
 * virtualApps, then rebuilds appMap from the snapshot entries whose package still exists virtually
 * or on the device. mergeDisappearedApps then fills installedApps from appMap and appends any
 * virtual app the snapshot lacks. When there is no snapshot, installedApps is simply the virtual
 * list. The singleton holds this state across calls, and getInstalledApps returns the same list
 * that refresh clears and refills.
 */
package com.talrobex.privacy.appconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.VPackageManager;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.util.AppListStore;
import core.data.model.app.bean.AppItem;
import core.data.model.app.bean.AppItem.VirtualAppSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InstalledAppManager {

    public static final String TAG = "InstalledAppManager";

    private static final String SERIAL_FILE_NAME = "va_pkg_info_serial.cfg";


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile InstalledAppManager instance;

    private PackageManager packageManager;

    /**
     * installedApps is the result list. virtualApps is rebuilt from the virtual environment on
     * every refresh.
     */
    private List<AppItem> installedApps = new ArrayList<>();
    private List<AppItem> virtualApps = new ArrayList<>();

    /**
     * Keyed by package name and keeps insertion order, so results follow the snapshot order. A
     * repeated package replaces the earlier item's value but keeps its first position.
     */
    private LinkedHashMap<String, AppItem> appMap = new LinkedHashMap<>();
    private Context context;

    private InstalledAppManager() {
        context = AppContext.get();
        packageManager = context.getPackageManager();
    }

    /**
     * The second argument becomes the AppItem's flag directly, so the caller decides whether the
     * entry counts as a virtual install.
     */
    private void putAppInfo(VirtualAppSnapshot serial, boolean isVa) {
        AppItem originFlagAppItem = new AppItem(serial.pkgName, isVa);
        appMap.put(serial.pkgName, originFlagAppItem);

    }

    /**
     * 获取虚拟插件Va已安装应用
     */
    private void loadVirtualApps() {
        // Any exception is logged and swallowed. virtualApps then holds whatever users were
        // processed before the failure, or nothing.
        try {
            // Cleared first so that apps uninstalled since the last refresh drop out.
            this.virtualApps.clear();
            int[] userIds = com.elrozo.virtual.g.VirtualUsers.getUserIds();

            if (userIds.length > 0) {
                int userIdsSize = userIds.length;
                for (int i = 0; i < userIdsSize; i++) {
                    int userId = userIds[i];
                    List<InstalledAppInfo> virtualApps = VirtualCore.get().getInstalledAppsAsUser(userId, 0);
                    Logger.log(TAG,userId+" 未过滤va应用："+virtualApps);
                    if (virtualApps == null || virtualApps.isEmpty()) {
                        continue;
                    }

                    for (InstalledAppInfo virtualApp : virtualApps) {
                        String pkgName = virtualApp.packageName;
                        // Only packages that InstalledAppManager2 accepts are kept.
                        if (!InstalledAppManager2.isEligibleForHiding(pkgName)) {
                            continue;
                        }
                        AppItem app = new AppItem(pkgName, true);
                        // Avoids duplicates when the same package is installed for several virtual
                        // users; this check relies on AppItem's equals.
                        if (!this.virtualApps.contains(app)) {
                            this.virtualApps.add(app);
                        }
                    }
                }
                Logger.log(TAG, "当前Va安装列表：" + this.virtualApps);
            } else {
                Logger.log(TAG, "userIds length == 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "get installed app list from va exception");
        }

    }

    public static InstalledAppManager getInstance() {
        if (instance == null) {
            // The lock is InstalledAppManager2's class object, which
            // RecommendAppManager.getInstance also locks on.
            synchronized (InstalledAppManager2.class) {
                if (instance == null) {
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 将va列表中不在已保存记录里的应用补充到显示列表
     */
    private void mergeDisappearedApps() {
        // installedApps was cleared at the start of refresh, so it starts here as the filtered
        // snapshot in order.
        installedApps.addAll(appMap.values());


        boolean originUnInstall = false;
        for (AppItem installedApp : this.installedApps) {
            if (!installedApp.installed) {
                originUnInstall = true;
                break;
            }
        }

        // Skips the scan when the counts match and every item is installed. Example: 3 virtual
        // apps, 3 snapshot entries, all installed means nothing is added. Equal counts do not
        // prove the package sets match.
        if (virtualApps.size() == appMap.size() && !originUnInstall) {
            return;
        }

        List<AppItem> disappearedClientApps = new ArrayList<>();
        // Example: virtual apps {a, b, c} with snapshot entries {a, b} appends c after a and b.
        for (AppItem clientAppItem : virtualApps) {
            String pkgName = clientAppItem.getPackageName();
            AppItem installedAppItem = appMap.get(pkgName);
            if (installedAppItem == null) {
                disappearedClientApps.add(clientAppItem);
                Logger.log(TAG, " client app :{ " + clientAppItem.packageName + " } disappeared ");
            }
        }
        if (!disappearedClientApps.isEmpty()) {
            installedApps.addAll(disappearedClientApps);
        }

    }

    public void refresh() {
        // Cleared in place instead of replaced, so references already handed out by
        // getInstalledApps see the new contents.
        if (installedApps != null && !installedApps.isEmpty()) {
            installedApps.clear();
        }

        List<VirtualAppSnapshot> serialInfoList = null;
        Object readObject = AppListStore.readObject(context, SERIAL_FILE_NAME);
        // An empty or unreadable snapshot is treated like a missing one, which leads to the
        // no-snapshot branch below.
        if (isSerialList(readObject)) {
            serialInfoList = (ArrayList<VirtualAppSnapshot>) readObject;
        }

        // Must run before the loop, because mergeDisappearedApps compares against virtualApps.
        loadVirtualApps();

        if (serialInfoList != null) {
            appMap.clear();

            for (int i = 0; i < serialInfoList.size(); i++) {
                VirtualAppSnapshot serial = serialInfoList.get(i);

                if (serial == null) {
                    Logger.log(TAG, "get item save serialInfo is null");
                    continue;
                }

                String pkgName = serial.pkgName;
                // isVirtualInstalled returns true when its query throws, so a failed lookup keeps
                // the entry on this branch with its saved installed flag.
                if (isVirtualInstalled(pkgName)) {
                    PackageInfo pi = findPackageInfo(pkgName);
                    if (pi != null || isVirtualInstalled(pkgName)) {
                        putAppInfo(serial, serial.installed);
                    }
                } else {
                    Logger.log(TAG, " va " + pkgName + " is removed ");

                    // The package is gone from the virtual environment. It is kept, marked as not
                    // installed, only if the device or the virtual package manager still knows it;
                    // otherwise it is dropped.
                    PackageInfo pi = findPackageInfo(pkgName);
                    if (pi != null) {
                        putAppInfo(serial, false);
                    } else {
                        Logger.log(TAG, "clone " + pkgName + " sys package is null");
                    }
                }
            }

            mergeDisappearedApps();

        } else {
            Logger.log(TAG, "get save all serialInfo is null");
            if (!virtualApps.isEmpty()) {
                installedApps.addAll(virtualApps);
                Logger.log(TAG, "set installed app from va");
            } else {
                Logger.log(TAG, "get installed app from va is empty");
            }

        }
    }

    public List<AppItem> getInstalledApps() {
        return installedApps;
    }

    /**
     * Asks the device's package manager first. If that throws, for example because the package is
     * not installed on the device, it asks the virtual package manager for user 0. The result can
     * be null.
     */
    private PackageInfo findPackageInfo(String pkgName) {
        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            pi = VPackageManager.get().getPackageInfo(pkgName, 0, 0);
        }
        return pi;
    }

    /**
     * Checks only that the object is a non-empty List whose first element is a VirtualAppSnapshot;
     * later elements are not checked here.
     */
    private boolean isSerialList(Object list) {
        if (list == null) {
            return false;
        }
        if (!(list instanceof List)) {
            return false;
        }
        List listObjects = (List) list;
        if (listObjects.isEmpty()) {
            return false;
        }
        if (!(listObjects.get(0) instanceof VirtualAppSnapshot)) {
            return false;
        }
        return true;
    }

    private boolean isVirtualInstalled(String pkgName) {
        try {
            return VirtualCore.get().isAppInstalled(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean isPackageAvailable(String packageName) {
        return AppUtils.isPackageAvailable(packageName);
    }
}
