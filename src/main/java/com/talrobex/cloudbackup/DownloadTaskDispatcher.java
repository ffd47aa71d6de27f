/*
 * Download-side SyncListener: dispatch checks an entity, then starts SyncService for event 1 or
 * asks the coordinator to list files for the query event 4. Results travel back through onResult,
 * which posts to the main thread and forwards to the callback set by setCallback; subclasses
 * supply only meetsPreconditions.
 */
package com.talrobex.cloudbackup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;

public abstract class DownloadTaskDispatcher<T extends CloudEntity> implements SyncListener<T> {


    private SyncCallback<T> listener;
    private Context context;

    @Override
    public void destroy() {
        // After destroy, results already posted to the main thread find no listener and are
        // dropped.
        listener = null;
        context = null;
    }

    public DownloadTaskDispatcher(Context context) {
        this.context = context;
    }


    @Override
    public void dispatch(@NonNull T data) {
        // Checks run in order with codes 1, 13 and 12, and each failure calls the callback
        // directly on the dispatching thread, without the main-thread post that onResult adds, so
        // the callback must be set first.
        if (data.getFile() == null) {
            listener.onResult(1, data, new IllegalArgumentException("dispatch data is null"));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            listener.onResult(13, data, new IllegalArgumentException("Has no network"));
            return;
        }
        if (!meetsPreconditions(data)) {
            listener.onResult(12, data, new IllegalArgumentException("Non compliance with preconditions"));
            return;
        }

        // 下载文件
        if (data.getEvent() == 1) {
            SyncService.start(context, data);
        } else if (data.getEvent() == 4) {
            // The query goes through the coordinator directly, not through SyncService.
            CloudSyncManager.getInstance().getCoordinator().listFiles(data);
        } else {
            listener.onResult(2, data, new IllegalArgumentException("not support event: " + data.getEvent()));
        }
    }


    @Override
    public abstract boolean meetsPreconditions(@NonNull T data);


    @Override
    public void onStart(T data) {
        // Posted to the main thread like results, and dropped if destroy has run.
        ThreadUtils.runOnMainThread(() -> {
            if (listener != null) {
                listener.onProgress(data);
            }
        });
    }

    /**
     * Hops to the main thread. Code 0 is the success path and goes to the callback's onSuccess;
     * every other code goes to onResult with the exception.
     */
    @Override
    public void onResult(int code, @NonNull T data, Exception exception) {
        ThreadUtils.runOnMainThread(() -> {
            if (listener == null) {
                return;
            }
            if (code == 0) {
                listener.onSuccess(data);
            } else {
                listener.onResult(code, data, exception);
            }

        });
    }

    @Override
    public void setCallback(SyncCallback<T> callback) {
        this.listener = callback;
    }
}
