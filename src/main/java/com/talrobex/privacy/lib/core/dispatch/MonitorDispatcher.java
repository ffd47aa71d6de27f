package com.talrobex.privacy.lib.core.dispatch;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把DispatchContentProvider收到的事件按key_action分发给注册的MonitorListener
 */
public class MonitorDispatcher {

    public static final String ACTION_USAGE_PERMISSION_DENIED = "android.action.service.usage.permission.denied";

    private static final MonitorDispatcher INSTANCE = new MonitorDispatcher();

    private final List<MonitorListener> callbacks = new CopyOnWriteArrayList<>();

    public static MonitorDispatcher getInstance() {
        return INSTANCE;
    }

    public void addCallback(MonitorListener listener) {
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void dispatch(Bundle extras) {
        if (extras == null) {
            return;
        }
        String action = extras.getString("key_action");
        if (action == null) {
            return;
        }
        for (MonitorListener l : callbacks) {
            switch (action) {
                case "android.action.service.start.monitor":
                    l.onStartMonitor();
                    break;
                case "android.action.service.resume.monitor":
                    l.onResumeMonitor();
                    break;
                case "android.action.service.pause.monitor":
                    l.onPauseMonitor();
                    break;
                case "android.action.service.destroy.monitor":
                    l.onDestroyMonitor();
                    break;
                case ACTION_USAGE_PERMISSION_DENIED:
                    l.onUsageStatsPermissionDenied();
                    break;
                case "android.action.service.start":
                    l.onStartService(extras.getString("key_alive_from"), extras.getBoolean("key_pull_live"));
                    break;
                case "android.action.service.switch.app":
                    ComponentName pre = extras.getParcelable("key_pre_component_name");
                    ComponentName top = extras.getParcelable("key_current_component_name");
                    if (top != null) {
                        l.onSwitchApp(pre, top);
                    }
                    break;
                case "android.action.service.package.changed":
                    l.onPackageChanged(extras.getString("key_package_action"), extras.getString("key_package_name"));
                    break;
                case "android.action.service.screen.changed":
                    l.onScreenChanged(extras.getString("key_screen_status"));
                    break;
                case "android.action.service.show_strong_reminder":
                    l.onPushReminderCheck(extras.getInt("key_unread_count"));
                    break;
                default:
                    break;
            }
        }
    }
}
