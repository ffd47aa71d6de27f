/*
 * A lazily created singleton that starts the cleaning SDK at most once per process, built with
 * double-checked locking on a volatile instance.
 */
package com.talrobex.privacy.application;

import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.work.clearsdk.ClearSdkHelper;

public class CleanManager {
    private static volatile CleanManager sInstance;

    private CleanManager() {

    }

    public static CleanManager getInstance() {
        if (sInstance == null) {
            synchronized (CleanManager.class) {
                if (sInstance == null) {
                    sInstance = new CleanManager();
                }
            }
        }
        return sInstance;
    }

    private volatile boolean mCleanStarted = false;


    /**
     * 只初始化一次清理 sdk
     */
    public synchronized void startCleanOnce(String from) {
        Logger.debug("CleanMgrManger", "----" + from + "-----" + System.currentTimeMillis() + "----" + mCleanStarted);
        // The method is synchronized, so concurrent callers queue and only the first reaches
        // initClearSdk. The flag is set only after init returns, so if initClearSdk throws, a
        // later call tries again.
        if (mCleanStarted) {
            return;
        }
        ClearSdkHelper.initClearSdk(AppContext.get());
        mCleanStarted = true;
    }
}
