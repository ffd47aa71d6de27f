package com.talrobex.privacy.lib.lock.callback;

/**
 * Extends result callbacks with notifications raised during lock creation.
 */
public interface LockStatusCallback extends LockResultCallback{
    // 在创建锁的时候第一个点自动输入
    void onInputPwdStart();
    /**
     * 创建状态的时候的提醒语句(eg:第二次确认锁或者创建成功.)
     * @param mode the lock mode
     */
    void onCreateStatusChange(int mode);
}
