package com.talrobex.privacy.lib.core.service.state;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.lib.core.dispatch.MonitorDispatcher;
import com.talrobex.privacy.lib.permission.AccessChecker;

/**
 * 监听服务的权限状态：没有使用情况访问权限时无法获取前台应用，通知主进程
 */
public class MonitorStateManager {

    private final Service service;
    private boolean started;
    private boolean denied;

    public MonitorStateManager(Service service) {
        this.service = service;
    }

    public void start() {
        started = true;
        check();
    }

    public void stop() {
        started = false;
    }

    public void handleIntent(Intent intent) {
        check();
    }

    /**
     * 权限从有到无时只通知一次
     */
    private void check() {
        if (!started) {
            return;
        }
        boolean granted = AccessChecker.hasUsageAccess(service);
        if (!granted && !denied) {
            Bundle extras = new Bundle();
            extras.putString("key_action", MonitorDispatcher.ACTION_USAGE_PERMISSION_DENIED);
            DispatchContentProvider.dispatch(service.getApplicationContext(), extras);
        }
        denied = !granted;
    }
}
