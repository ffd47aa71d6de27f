/*
 * Builds, lazily and under the class lock, one NotificationController whose methods forward to
 * NotificationManagerCore and NotificationServiceConfigManager. Nothing is cached beyond the
 * single instance.
 */
package com.talrobex.privacy.notification.filter;

import android.service.notification.StatusBarNotification;

import com.talrobex.privacy.notification.core.NotificationManagerCore;
import com.talrobex.privacy.work.listener.NotificationController;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;

import java.util.Arrays;
import java.util.HashSet;

public class NotificationFilterFactory {
    private static NotificationController instance;

    public synchronized static NotificationController getInstance() {
        if (instance == null) {
            // DefaultNotificationFilter holds no state; each method reads or writes settings, or
            // reaches NotificationManagerCore through its singleton.
            instance = new DefaultNotificationFilter();
        }
        return instance;
    }

    private static class DefaultNotificationFilter implements NotificationController {
        @Override
        public boolean isServiceAvailable() {
            return NotificationManagerCore.isServiceAvailable();
        }

        @Override
        public void removeNotification(String packageName) {
            // The removal is posted to NotificationManagerCore's main-looper handler, not run in
            // this call.
            NotificationManagerCore.getInstance().postRemoval(packageName);
        }

        @Override
        public boolean isFilterEnabled() {
            return NotificationManagerCore.isFilterEnabled();
        }

        @Override
        public void release() {
            // This tears down the core singleton, so the next getInstance there creates and
            // initialises a new one.
            NotificationManagerCore.getInstance().release();
        }

        @Override
        public boolean isNotificationServiceEnabled() {
            return NotificationServiceConfigManager.isCleanEnabled();
        }

        @Override
        public boolean isWhiteListEnabled() {
            return NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually();
        }

        @Override
        public void handleNotifications(StatusBarNotification[] statusBarNotifications) {
            NotificationManagerCore.getInstance().handleNotifications(statusBarNotifications);
        }

        @Override
        public void enableService() {
            // The dirty flag is set to 1 so the next white-list check reloads the package list
            // from settings.
            NotificationServiceConfigManager.setCleanConfigDirty(1);
            NotificationServiceConfigManager.setCleanEnabled(true);
        }

        @Override
        public void removeFromWhiteList(String packageName) {
            String pkgs = NotificationServiceConfigManager.getSystemAppShowList();
            // The set check matches whole entries only, so removing "b" from "ab#c" changes
            // nothing.
            HashSet<String> pkgSet = new HashSet<>(Arrays.asList(pkgs.split("#")));
            if (pkgSet.contains(packageName)) {
                // Wrapping the string in '#' lets the first and last entries match the same way as
                // middle ones. For "a#b" with "a", index is 0 and the result is "b"; for a lone
                // "a", Math.min keeps the substring within bounds and gives "".
                int index = ("#" + pkgs + "#").indexOf("#" + packageName + "#");
                // Cuts the entry together with the '#' before it, or the '#' after it for the first
                // entry. For "a#b" and "b", index is 2, and "a" + "" gives "a".
                String target = index == 0
                        ? pkgs.substring(Math.min(packageName.length() + 1, pkgs.length()))
                        : pkgs.substring(0, index - 1) + pkgs.substring(index + packageName.length(), pkgs.length());
                NotificationServiceConfigManager.setSystemAppShowList(target);
            }
        }

        @Override
        public void setServiceEnabled(boolean mode) {
            NotificationServiceConfigManager.setCleanEnabled(mode);
        }

        @Override
        public boolean hasCancelFlag(int flags) {
            return NotificationManagerCore.hasCancelFlag(flags);
        }

        @Override
        public boolean handleNotification(StatusBarNotification sbn) {
            return NotificationManagerCore.getInstance().handleNotification(sbn);
        }

        @Override
        public void handlePackage(String packageName) {
            if (!NotificationServiceConfigManager.isInterceptorFirstGuide()) {
                return;
            }
        }
    }

}
