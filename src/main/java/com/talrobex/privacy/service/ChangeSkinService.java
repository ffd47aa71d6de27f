package com.talrobex.privacy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.lib.resource.LockConfigManager;
import com.talrobex.privacy.lib.resource.callback.SkinChangeListener;
import com.talrobex.privacy.util.ToastHelper;

/**
 * Started service that applies a skin and stops itself once LockConfigManager reports completion
 * or an error.
 */
public class ChangeSkinService extends Service {
    private static final String TAG = "ChangeSkinService";

    private static final String KEY_CHANNEL = "key_channel";
    private static final String KEY_PKG_NAME = "key_pkg_name";
    private static final String KEY_APK_PATH = "key_apk_path";


    /**
     * All three extras must be non-empty, or onStartCommand starts no skin change.
     */
    public static void start(Context context, String channelName, String targetPackName, String skinFileName) {
        Intent intent = new Intent(context, ChangeSkinService.class);
        intent.putExtra(KEY_CHANNEL, channelName);
        intent.putExtra(KEY_PKG_NAME, targetPackName);
        intent.putExtra(KEY_APK_PATH, skinFileName);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String chanelName = intent.getStringExtra(KEY_CHANNEL);
            String targetPackName = intent.getStringExtra(KEY_PKG_NAME);
            String path = intent.getStringExtra(KEY_APK_PATH);
            if (!TextUtils.isEmpty(chanelName)
                    && !TextUtils.isEmpty(targetPackName)
                    && !TextUtils.isEmpty(path)) {
                //更换皮肤
                changeSkin(chanelName, targetPackName, path);
            }
        }
        // A killed service is not restarted, so an interrupted skin change is not resumed.
        return START_NOT_STICKY;
    }

    private void changeSkin(String channel, String pkgName, String path) {
        // Arguments go in the order path, package, channel, unlike start().
        LockConfigManager.getInstance().changeSkin(path, pkgName, channel, new SkinChangeListener() {
            @Override
            public void onStart() {
                Log.i(TAG, "changeSkin start ");
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "changeSkin error " + ex);
                stopSelf();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "changeSkin complete ");
                // The success toast is shown only on completion; an error just logs and stops.
                ToastHelper.showToastAsync(getString(R.string.theme_switch_success));
                stopSelf();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding returns no interface.
        return null;
    }
}
