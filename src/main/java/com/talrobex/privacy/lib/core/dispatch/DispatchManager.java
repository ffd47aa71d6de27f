package com.talrobex.privacy.lib.core.dispatch;

import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.lib.lock.callback.LockConfigProvider;

/**
 * 监听服务进程的配置：前台通知来自setDataProvider设置的LockConfigProvider
 */
public class DispatchManager {

    private static final DispatchManager INSTANCE = new DispatchManager();

    private LockConfigProvider dataProvider;

    public static DispatchManager getInstance() {
        return INSTANCE;
    }

    public void setDataProvider(LockConfigProvider provider) {
        this.dataProvider = provider;
    }

    public DispatchManager getConfig() {
        return this;
    }

    public NotifyData getNotifyData() {
        return dataProvider == null ? null : dataProvider.getLockConfig();
    }
}
