/*
 * Switches the app between its launcher alias components by enabling or disabling them through the
 * package manager, and records the chosen alias name in PrivacySettings. The singleton builds two
 * alias names from the app's own package name and a ComponentName for each, in the same order, so
 * one index selects the same alias in both. setCurrentAlias picks the index that switchAlias later
 * enables, and switchAlias ends by killing the background processes of home-screen apps.
 */
package com.talrobex.privacy.work.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.talrobex.framework.utils.AdLogUtils;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

import java.util.ArrayList;
import java.util.List;

public class AliasComponentManager {
    private PackageManager packageManager;
    /**
     * Holds one ComponentName per entry of aliasComponents, at the same index; initComponents
     * fills it once during construction.
     */
    ArrayList<ComponentName> components = new ArrayList<>();
    final String packageName;
    String[] aliasComponents;
    /**
     * Shared index into both components and aliasComponents; only setCurrentAlias changes it.
     */
    private int currentIndex = 0;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AliasComponentManager instance;
    AliasComponentManager() {
        packageName = AppContext.getContext().getPackageName();
        aliasComponents = new String[]{
                packageName + ".aliasAppLock",
                packageName + ".aliasToCalculator"};
        // Must run after aliasComponents is assigned, because initComponents walks that array.
        initComponents();
    }

    public static AliasComponentManager getInstance() {
        if (instance == null) {
            synchronized (AliasComponentManager.class) {
                if (instance == null) {
                    instance = new AliasComponentManager();                }
            }
        }
        return instance;
    }
    private void initComponents() {
        packageManager = AppContext.getContext().getApplicationContext().getPackageManager();

        //初始化所有组件名称
        for (String name : aliasComponents) {
            ComponentName component = new ComponentName(packageName, name);
            components.add(component);
        }
    }

    public void disableComponent(ComponentName component) {
        AdLogUtils.Logger.debug("debugtrace","disableComponent ="+component.getClassName());
        // DONT_KILL_APP keeps this app's own process running while the component state changes.
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    public void enableComponent(ComponentName component) {
        AdLogUtils.Logger.debug("debugtrace","enableComponent ="+component.getClassName());
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    public void killLauncherProcesses() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addCategory(Intent.CATEGORY_DEFAULT);

        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        //查询所有Launcher应用，并轮询杀掉后台
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(startMain, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo == null) {
                continue;
            }
            am.killBackgroundProcesses(resolveInfo.activityInfo.packageName);
        }
    }



    /**
     * Valid indexes are 0 and 1; any other value throws ArrayIndexOutOfBoundsException while the
     * argument is evaluated, before the setting or currentIndex changes.
     */
    public void setCurrentAlias(int index) {
        PrivacySettings.setToReplaceAppIconAlias(aliasComponents[index]);
        currentIndex = index;
    }

    /**
     * Returns the live list here and the live array below, so callers that modify them change the
     * manager's state.
     */
    public List<ComponentName> getComponents() {
        return components;
    }

    public String[] getAliasNames() {
        return aliasComponents;
    }

    //切换成指定的组件
    public void switchAlias(final boolean isDefault) {
        // Every alias is disabled first, so at most one is enabled afterwards. When not default,
        // the index chosen by setCurrentAlias (0 if none) is enabled. Launchers are killed last
        // so they reread the new state.
        for (ComponentName component : components) {
            disableComponent(component);
        }
        if (isDefault) {
            // In this branch no alias is left enabled, and an empty alias name is stored.
            PrivacySettings.setToReplaceAppIconAlias("");
        } else {
            enableComponent(components.get(currentIndex));
            PrivacySettings.setToReplaceAppIconAlias(aliasComponents[currentIndex]);
        }
        killLauncherProcesses();
    }

}
