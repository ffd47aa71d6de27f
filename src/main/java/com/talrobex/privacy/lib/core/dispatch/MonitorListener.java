package com.talrobex.privacy.lib.core.dispatch;

import android.content.ComponentName;

/**
 * 监听服务(MonitorAppService)发出的事件，在主进程中回调
 */
public interface MonitorListener {
    void onStartMonitor();

    void onResumeMonitor();

    void onPauseMonitor();

    void onUsageStatsPermissionDenied();

    void onDestroyMonitor();

    void onSwitchApp(ComponentName preComponent, ComponentName topComponent);

    void onPackageChanged(String action, String pkgName);

    void onPushReminderCheck(int pushId);

    void onScreenChanged(String action);

    void onStartService(String channel, boolean isSticky);
}
