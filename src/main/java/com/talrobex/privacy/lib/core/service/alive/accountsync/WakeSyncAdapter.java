package com.talrobex.privacy.lib.core.service.alive.accountsync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talrobex.privacy.lib.core.service.MonitorAppService;

/**
 * 通过同步账户去拉活service
 */
public class WakeSyncAdapter extends AbstractThreadedSyncAdapter {
    static final String wakedBySyncAdapter = "waked_by_syncAdapter";
    ContentResolver resolver;

    /**
     * "wake_msg" carries this source's fixed tag and "wake_statis" is always true.
     */
    private Intent createWakeIntent(Context context){
        Intent intent =new Intent(context, MonitorAppService.class);
        Bundle bundle=new Bundle();
        bundle.putString("wake_msg",wakedBySyncAdapter);
        bundle.putBoolean("wake_statis",true);
        intent.putExtras(bundle);
        return intent;
    }
    public WakeSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver =context.getContentResolver();
    }

    /**
     * This form also lets the caller choose whether the framework may run several syncs at once;
     * that option needs API 11.
     */
    @TargetApi(11)
    public WakeSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        resolver =context.getContentResolver();
    }

    /**
     * Account, extras, authority, provider client and result are all ignored.
     * ContextCompat.startForegroundService calls plain startService below API 26.
     */
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Log.d("SyncAdapter","start Service from SyncAdapter");
        Context context=getContext();
        ContextCompat.startForegroundService(context, createWakeIntent(context));
    }
}
