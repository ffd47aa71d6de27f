/*
 * Carries a new download cache directory over the in-process LocalBroadcastManager: sendCacheDir
 * broadcasts it, and a registered instance passes any non-empty value to a weakly held
 * CacheDirListener.
 */
package com.video.cap.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * 更新下载缓存目录的Receiver.
 */
public class UpdateDownloadCacheDirReceiver extends BroadcastReceiver implements ReceiverLifecycle {

    private static final String ACTION = "update_download_cache_dir";
    private static final String EXTRA_CACHE_DIR = "video_cache_dir";

    /**
     * Weak reference so the receiver does not keep its listener alive.
     */
    private WeakReference<CacheDirListener> listenerRef;

    public UpdateDownloadCacheDirReceiver(CacheDirListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Reaches only receivers registered through LocalBroadcastManager in this process.
     */
    public static void sendCacheDir(Context context, String cacheDir) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_CACHE_DIR, cacheDir);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(ACTION, intent.getAction())) {
            String cacheDir = intent.getStringExtra(EXTRA_CACHE_DIR);
            CacheDirListener listener = listenerRef.get();
            // Empty or missing directories and a collected listener are ignored.
            if (!TextUtils.isEmpty(cacheDir) && listener != null) listener.onCacheDirChanged(cacheDir);
        }
    }

    @Override
    public void register(Context context) {
        // Registers only when the context itself implements CacheDirListener; for any other
        // context this instance receives nothing.
        if (context instanceof CacheDirListener) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
        }
    }

    public interface CacheDirListener {
        void onCacheDirChanged(String cacheDir);
    }

}
