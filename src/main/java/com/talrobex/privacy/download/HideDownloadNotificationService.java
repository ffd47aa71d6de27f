/*
 * Clears the notification left behind by the download service. onCreate enters the foreground with
 * the keep-alive notification data, then at once leaves the foreground, removing that
 * notification, and stops itself. start launches it only on API 25 and below.
 */
package com.talrobex.privacy.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.talrobex.privacy.lib.core.data.NotifyData;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.service.BaseService;

/**
 * 用于处理结束下载服务后，隐藏下载服务开启的通知栏
 */
public class HideDownloadNotificationService extends BaseService {
    public static void start(Context context) {
        Intent intent = new Intent(context, HideDownloadNotificationService.class);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            context.startService(intent);
        }
        // Android 8.0 以后的版本如果app在后台，不允许app后台启动service，
        // 因为没有可以开启service的权限，所以可以不处理
    }


    @Override
    public void onCreate() {
        super.onCreate();
        NotifyData notifyData = KeepAliveNotification.getInstance().createNotificationData(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notifyData.notifyId, notifyData.notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(notifyData.notifyId, notifyData.notification);
        }
        // Leaving the foreground right after entering it and then calling stopSelf keeps this
        // service alive only for the length of onCreate.
        stopForeground(true);
        stopSelf();
    }


    /**
     * Binding is not supported; the service is only ever started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
