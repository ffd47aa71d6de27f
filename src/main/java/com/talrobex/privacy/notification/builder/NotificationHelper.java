/*
 * Static helpers around the app's notification listener service. They check whether the user has
 * granted listener access, whether the listener is running in this process and whether any feature
 * that needs it is switched on. They can also force the system to rebind the listener or open the
 * settings screen where access is granted. isListenerReady combines the system grant with the
 * feature switches, and the settings monitor polls the same grant check.
 */
package com.talrobex.privacy.notification.builder;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.notification.NotificationListener;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;

import java.util.List;
import java.util.Set;

public class NotificationHelper {
    public static final String TAG = "NotificationHelper";

    public static class RequestCodes {
        public static final int REQUEST_CODE_FIRST = 11;
        public static final int REQUEST_CODE_SECOND = 12;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getNotificationPackage(StatusBarNotification sbn) {
        String tag = sbn.getTag();
        String pkg = sbn.getPackageName();
        if (TextUtils.isEmpty(tag)) {
            return pkg;
        }
        if (tag.contains(":")) {
            pkg = tag.substring(0, tag.indexOf(":"));
        } else if (tag.contains("@")) {
            pkg = tag.substring(0, tag.indexOf("@"));
        }
        return pkg;
    }


    public static boolean isListenerReady() {
        return isListenerEnabledInSystem() && isServiceConfigured();
    }

    public static boolean isListenerEnabledInSystem() {
        // Any failure while reading the enabled packages counts as not granted.
        try {
            Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(AppContext.get());
            if (packageNames.contains(AppContext.get().getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isListenerRunning() {
        ComponentName cn = new ComponentName(AppContext.get(), NotificationListener.class);

        final ActivityManager manager = (ActivityManager) AppContext.get().getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        if (manager != null) {
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            if (serviceList == null || serviceList.isEmpty()) {

            }
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                // Matches on both the listener component and this process id, so a listener
                // instance in another process is not counted.
                if (info.service.equals(cn) && info.pid == Process.myPid()) {
                    isRunning = true;
                }
            }
        }

        Logger.debug(TAG, "isRunning " + isRunning);

        return isRunning;
    }

    public static boolean isServiceConfigured() {
        // Ready means at least one of the two features is on; isConfigEnabled below checks only
        // the clean feature.
        return NotificationServiceConfigManager.isCleanEnabled() || NotificationServiceConfigManager.isPrivateMsgEnableAutomatic();
    }


    public static boolean isConfigEnabled() {
        return NotificationServiceConfigManager.isCleanEnabled();
    }

    /**
     * 先启动监听服务，再禁用并重新启用组件以触发系统重新绑定
     */
    public static void requestRebind() {
        Logger.debug(TAG, "requestRebind");
        Intent intent = new Intent(AppContext.get(), NotificationListener.class);
        try {
            AppContext.get().startService(intent);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        ComponentName cn = new ComponentName(AppContext.get(), NotificationListener.class);
        final  PackageManager packageManager = AppContext.get().getPackageManager();
        // The component ends up enabled because the enable call follows the disable, and
        // DONT_KILL_APP keeps this process alive through both state changes.
        packageManager.setComponentEnabledSetting(
                cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
        packageManager.setComponentEnabledSetting(
                cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    public static void openNotificationSettings(Context context) {
        context.startActivity(createSettingsIntent());
    }

    @NonNull
    public static Intent createSettingsIntent() {
        Intent intent;
        // From 4.3 the intent opens the listener access screen; earlier versions get the
        // accessibility settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

}
