package com.video.cap.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Service base of the download module; started with its arguments in the "extra_bundle" extra.
 */
public abstract class BaseService extends Service {

    public static final String EXTRA_BUNDLE = "extra_bundle";

    public abstract void onNetworkStateChanged(int status);

    public abstract void handleMessage(String message);

    public static void start(Context context, Class<? extends BaseService> cls, Bundle data) {
        startService(context, cls, data);
    }

    public static void startService(Context context, Class<? extends BaseService> cls, Bundle data) {
        Intent intent = new Intent(context, cls);
        if (data != null) {
            intent.putExtra(EXTRA_BUNDLE, data);
        }
        context.startService(intent);
    }
}
