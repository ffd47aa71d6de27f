package com.talrobex.privacy.lib.lock.callback;

/**
 * 锁返回的回调接口
 */
public interface LockResultCallback {
    /**
     * @param result 结果
     * @param mode   锁模式
     */
    void onSuccess(int result, int mode);

    /**
     * Same result and mode as onSuccess, plus an error message.
     */
    void onFailure(int result, int mode, String errorStr);
}
