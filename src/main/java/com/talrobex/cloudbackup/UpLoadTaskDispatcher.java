/*
 * Upload-side SyncListener that mirrors the download dispatcher: dispatch sends new uploads
 * through SyncService and sends updates or removals to the coordinator, and results return through
 * onResult to the callback given to setCallback. Subclasses supply only meetsPreconditions.
 */
package com.talrobex.cloudbackup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.framework.utils.NetworkUtils;
import com.talrobex.framework.utils.ThreadUtils;

import org.jetbrains.annotations.NotNull;

public abstract class UpLoadTaskDispatcher<T extends CloudEntity> implements SyncListener<T> {

    private Context context;

    /**
     * Starts null, and destroy sets it back to null; onStart and onResult check for that, while
     * dispatch's early failures call it directly, so setCallback must come first.
     */
    @NonNull
    private SyncCallback<T> listener;

    public UpLoadTaskDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Posts still waiting on the main thread then find no listener and return.
     */
    @Override
    public void destroy() {
        context = null;
        listener = null;
    }

    /**
     * Uses the same check order as the download side: codes 1, 13, then 12. Only event 0 runs
     * through the foreground SyncService. Update (2) and removal (3) go straight to the
     * coordinator, and unknown events report code 2.
     */
    @Override
    public void dispatch(T data) {
        // These failures reach the callback directly on the dispatching thread, without the
        // main-thread post that onResult adds.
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

        switch (data.getEvent()) {
            case 0:
                // SyncService later passes event 0 to the coordinator's startUpload.
                SyncService.start(context, data);
                break;
            case 2:
                CloudSyncManager.getInstance().getCoordinator().updateFile(data);
                break;
            case 3:
                CloudSyncManager.getInstance().getCoordinator().removeFile(data);
                break;
            default:
                listener.onResult(2, data, new IllegalArgumentException("not support event: " + data.getEvent()));
                break;

        }
    }


    @Override
    public void onStart(T data) {
        // Progress takes the same main-thread hop as results.
        ThreadUtils.runOnMainThread(() -> {
            if (listener != null) {
                listener.onProgress(data);
            }
        });
    }

    @Override
    public void setCallback(SyncCallback<T> callback) {
        listener = callback;
    }

    /**
     * Posted to the main thread. Code 0 means success and reaches onSuccess; any other code reaches
     * onResult.
     */
    @Override
    public void onResult(int code, T data, Exception exception) {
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

    /**
     * The controller's subclass answers this from the SyncConfig's checker, and a false result
     * reports code 12.
     */
    @Override
    public abstract boolean meetsPreconditions(@NotNull T data);

}
