package com.talrobex.privacy.lib.core.ui.fragment;

import android.app.Fragment;
import android.text.TextUtils;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.lock.callback.LockStatusCallback;

/**
 * 锁输入Fragment的公共部分。lockStatus: 1 首次输入新密码，2 再次输入确认，3 验证已保存的密码。
 * 宿主Activity实现LockStatusCallback接收结果：创建成功 onSuccess(2, type)，验证 onSuccess/onFailure(3, type)
 */
public abstract class BaseLockFragment extends Fragment {

    protected int lockStatus = 1;
    protected boolean supportSkin;
    /**
     * 第一次输入的密码(已编码)，确认时比较
     */
    private String firstPassword;

    public void initLockStatus(int status, boolean supportSkin) {
        this.lockStatus = status;
        this.supportSkin = supportSkin;
        this.firstPassword = null;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    /**
     * 1 图案，2 数字
     */
    protected abstract int getLockType();

    protected abstract String getStoredPassword();

    protected abstract void savePassword(String encoded);

    /**
     * 清除输入界面
     */
    protected abstract void resetInput(boolean wrong);

    protected LockStatusCallback getCallback() {
        return getActivity() instanceof LockStatusCallback ? (LockStatusCallback) getActivity() : null;
    }

    protected void notifyInputStart() {
        LockStatusCallback callback = getCallback();
        if (callback != null) {
            callback.onInputPwdStart();
        }
    }

    /**
     * 一次完整输入（已编码）
     */
    protected void onPasswordInput(String encoded, String mismatchMsg) {
        LockStatusCallback callback = getCallback();
        switch (lockStatus) {
            case 1:
                firstPassword = encoded;
                lockStatus = 2;
                resetInput(false);
                if (callback != null) {
                    callback.onCreateStatusChange(2);
                }
                break;
            case 2:
                if (TextUtils.equals(firstPassword, encoded)) {
                    savePassword(encoded);
                    if (callback != null) {
                        callback.onSuccess(2, getLockType());
                    }
                } else {
                    resetInput(true);
                    if (callback != null) {
                        callback.onFailure(2, getLockType(), mismatchMsg);
                    }
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(encoded) && TextUtils.equals(getStoredPassword(), encoded)) {
                    if (callback != null) {
                        callback.onSuccess(3, getLockType());
                    }
                } else {
                    resetInput(true);
                    if (callback != null) {
                        callback.onFailure(3, getLockType(), mismatchMsg);
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LockStatusCallback callback = getCallback();
        if (callback != null && lockStatus != 3) {
            callback.onCreateStatusChange(lockStatus);
        }
    }

    protected AppLockDataManager data() {
        return AppLockDataManager.getInstance();
    }
}
