package com.talrobex.privacy.lib.core.service.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 同步服务，向系统提供{@link WakeSyncAdapter}的Binder
 */
public class SyncService extends Service {
    private static final Object syncLock = new Object();
    private static WakeSyncAdapter syncAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        // The lock makes the null check and the creation one step, so only one adapter is made
        // even if several service instances are created; it is given the application context
        // rather than this service.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new WakeSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
