/*
 * Listens for connectivity-change broadcasts and answers each by starting the download service
 * through DownloadManager, using the class of the service it was built with. The service is held
 * weakly, so broadcasts are ignored once it has been collected.
 */
package com.video.cap.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.video.cap.common.BaseService;
import com.video.cap.download.DownloadManager;

import java.lang.ref.WeakReference;

/**
 * 下载服务监听网络变化.
 */
public class NetWorkStateChangedReceiver extends BroadcastReceiver implements ReceiverLifecycle {

    private WeakReference<BaseService> serviceRef;

    public NetWorkStateChangedReceiver(BaseService service) {
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseService service = serviceRef.get();
        if (service == null) return;
        // Any connectivity change, a loss as well as a gain, triggers the start.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            DownloadManager.startService(context, service.getClass());
        }
    }

}
