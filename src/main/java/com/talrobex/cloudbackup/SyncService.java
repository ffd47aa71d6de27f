/*
 * Foreground service for file transfers handed over by the dispatchers: start() puts the entity in
 * the intent, and onStartCommand reads it back and sends event 1 to the coordinator's downloadFile
 * and event 0 to startUpload. The controller calls stop() once both queues are complete. The
 * service reads the notifier and coordinator from CloudSyncManager, so init must have run before
 * the service is created.
 */
package com.talrobex.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrobex.cloudbackup.data.CloudEntity;
import com.talrobex.cloudbackup.data.SyncNotificationProvider;
import com.talrobex.framework.utils.log.Logger;

public class SyncService extends Service {
    private static final String EXTRA_SYNC_ENTITY = "sync_entity";


    @Override
    public void onCreate() {
        super.onCreate();
        SyncNotificationProvider notifier = CloudSyncManager.getInstance().getNotifier();
        // A service launched with startForegroundService must call startForeground promptly, so
        // this comes first in onCreate.
        startForeground(notifier.getNotificationId(), notifier.createNotification(this));
        Logger.log(CloudSyncManager.TAG, "同步service创建成功");
    }

    @Override
    public void onDestroy() {
        CloudSyncManager.getInstance().getNotifier().showNotification(this);
        super.onDestroy();
        Logger.log(CloudSyncManager.TAG, "同步service销毁");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            CloudEntity entity = intent.getParcelableExtra(EXTRA_SYNC_ENTITY);
            if (entity != null) {
                handleSyncEntity(entity);
                // START_REDELIVER_INTENT asks the system to restart the service with the last
                // intent if the process dies before the work is done.
                return START_REDELIVER_INTENT;
            }
        }
        // 无效的数据
        CloudSyncManager.getInstance().getDownloader().onResult(5, new CloudEntity(1, -1, "", null), new Exception("unknown"));
        CloudSyncManager.getInstance().getUploader().onResult(5, new CloudEntity(0, -1, "", null), new Exception("unknown"));
        return START_REDELIVER_INTENT;
    }

    public static void start(Context context, CloudEntity entity) {
        Intent startIntent = new Intent(context, SyncService.class);
        startIntent.putExtra(EXTRA_SYNC_ENTITY, entity);
        ContextCompat.startForegroundService(context, startIntent);
    }

    public static void stop(Context context) {
        Intent stopIntent = new Intent(context, SyncService.class);
        context.stopService(stopIntent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleSyncEntity(@NonNull CloudEntity data) {
        Logger.log(CloudSyncManager.TAG, "同步service收到同步消息： " + data.toString());
        switch (data.getEvent()) {
            case 1:
                // 下载文件
                CloudSyncManager.getInstance().getCoordinator().downloadFile(data);
                break;
            case 0:
                CloudSyncManager.getInstance().getCoordinator().startUpload(data);
                break;
            // Other events are ignored here, and no result is reported for them.
            default:
                break;

        }
    }

}
