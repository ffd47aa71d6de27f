/*
 * Supplies the notify data used as lock configuration.
 */
package com.talrobex.privacy.lib.lock.callback;

import com.talrobex.privacy.lib.core.data.NotifyData;

public interface LockConfigProvider {
    /**
     * 获取锁的配置内容
     */
    NotifyData getLockConfig();
}
