/*
 * Loads installed and launcher apps for the notification settings list. It also edits two package
 * lists that NotificationServiceConfigManager keeps as package names joined with '#'. When
 * isSysApp is true the hide list is read and written; otherwise the system list is used. Only the
 * hide list marks apps as private when loading. Each edit parses the stored string into a set,
 * then either rebuilds it without one package or appends one package to the raw string.
 */
package com.talrobex.privacy.work.presenter;

import android.text.TextUtils;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.appconfig.InstalledAppManager2;
import com.talrobex.privacy.work.contract.AppListContract;
import com.talrobex.privacy.work.manager.AppListManager;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.BaseAppInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import core.data.model.app.bean.AppItem;

public class NotificationSettingPresenter extends BasePresenter<AppListContract.View> implements AppListContract.Presenter {

    public static final String TAG = "NotificationSettingPresenter";

    @Override
    public void loadInstalledApps() {
        // Both lists are loaded off the main thread and handed to the view on the UI thread. The
        // hand-off is skipped if the view has detached by then.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List appList = AppListManager.getInstance().refreshAppList();

                List<AppItem> apps;
                // Uses the cached launcher list when it is already loaded; otherwise calls the
                // waiting variant, which runs here on the background thread.
                if (InstalledAppManager2.getInstance().launchAppsLoaded) {
                    apps = InstalledAppManager2.getInstance().getLauncherApps();
                } else {
                    apps = InstalledAppManager2.getInstance().getLauncherAppsWait();
                }

                markSelectedApps(apps);
                final List<AppItem> launcherApps = apps;

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().showInstalledApplications(appList, launcherApps);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void updateAppItem(BaseAppInfo appItem, boolean isSysApp, boolean add) {
        String apps = NotificationServiceConfigManager.getSystemAppShowList();
        if (isSysApp) {
            apps = NotificationServiceConfigManager.getHideAppShowList();
        }
        // A stored value that starts with '#' splits into an empty first element: "#a#b" gives "",
        // "a" and "b". The rebuild below skips empty names.
        final Set<String> packageSet = new HashSet<>(Arrays.asList(apps.split("#")));
        if (!add) {
            removeFromShowList(isSysApp, appItem, apps, packageSet);
            // isPrivate follows the add flag even when the stored list did not change.
            appItem.isPrivate = false;
        } else {
            addToShowList(isSysApp, appItem, apps, packageSet);
            appItem.isPrivate = true;
        }
    }

    private void removeFromShowList(boolean isSysApp, BaseAppInfo appItem, String apps, Set<String> packageSet) {

        if (packageSet.contains(appItem.packageName)) {
            packageSet.remove(appItem.packageName);

            // The list is rebuilt from a HashSet, so package order is not kept: removing "a" from
            // "#a#b#c" may store "#c#b".
            StringBuilder totalBuilder = new StringBuilder();
            for (String packageName : packageSet) {
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                totalBuilder.append("#" + packageName);
            }
            String total = totalBuilder.toString();

            Logger.debug(TAG, "removeToShowListSP " + appItem + " whiteList " + apps);

            // When no package is left, "#" is stored instead of an empty string.
            if (TextUtils.isEmpty(total)) {

                if (isSysApp) {
                    NotificationServiceConfigManager.setHideAppShowList("#");
                } else {
                    NotificationServiceConfigManager.setSystemAppShowList("#");
                }
            } else {
                if (isSysApp) {
                    NotificationServiceConfigManager.setHideAppShowList(total);
                } else {
                    NotificationServiceConfigManager.setSystemAppShowList(total);
                }
            }
        }
    }

    /**
     * Reads only the hide list and only sets isPrivate to true; items not in the list keep their
     * current flag.
     */
    private void markSelectedApps(List<AppItem> list) {
        String apps = NotificationServiceConfigManager.getHideAppShowList();
        if (!TextUtils.isEmpty(apps)) {
            Set<String> set = new HashSet<>(Arrays.asList(apps.split("#")));

            for (AppItem item : list) {
                if (set.contains(item.packageName)) {
                    item.isPrivate = true;
                }
            }
        }
    }

    private void addToShowList(boolean isSysApp, BaseAppInfo appItem, String apps, Set<String> packageSet) {
        // Appends to the raw stored string, so "#b" plus package c becomes "#b#c".
        if (!packageSet.contains(appItem.packageName)) {

            if (isSysApp) {
                NotificationServiceConfigManager.setHideAppShowList(apps + "#" + appItem.packageName);
            } else {
                NotificationServiceConfigManager.setSystemAppShowList(apps + "#" + appItem.packageName);
            }
            Logger.debug(TAG, "addToShowListSP " + appItem + " whiteList " + apps + "#" + appItem.packageName);
        }
    }
}
