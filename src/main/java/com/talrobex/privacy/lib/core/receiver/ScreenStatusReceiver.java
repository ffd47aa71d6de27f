/*
 * Relays screen on, screen off and user-present broadcasts in two ways. It starts
 * MonitorAppService with an extra that pauses monitoring when the screen goes off and resumes it
 * on the other two, then dispatches the raw action through DispatchContentProvider.
 * MonitorAppService registers it at runtime in onCreate and unregisters it in onDestroy.
 */
package com.talrobex.privacy.lib.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.lib.core.service.MonitorAppService;

public class ScreenStatusReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive action " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The service is started for unlisted actions too; the intent then has no status extra,
        // which reads as 0 and neither pauses nor resumes.
        Intent serviceIntent = new Intent(context, MonitorAppService.class);

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                serviceIntent.putExtra(MonitorAppService.KEY_SWITCH_MONITOR_STATUS,  MonitorAppService.MONITOR_STATUS_RESUME);
                break;
            case Intent.ACTION_SCREEN_OFF:
                serviceIntent.putExtra(MonitorAppService.KEY_SWITCH_MONITOR_STATUS, MonitorAppService.MONITOR_STATUS_PAUSE);
                break;
            case Intent.ACTION_USER_PRESENT:
                serviceIntent.putExtra(MonitorAppService.KEY_SWITCH_MONITOR_STATUS, MonitorAppService.MONITOR_STATUS_RESUME);
                break;
        }
        // On API 26 and later this needs the service to call startForeground soon, which its
        // onCreate does through startKeepAlive when a notification is configured.
        ContextCompat.startForegroundService(context, serviceIntent);

        Bundle extras = new Bundle();
        extras.putString("key_action", "android.action.service.screen.changed");
        extras.putString("key_screen_status", action);
        // Unlike PackageChangedReceiver, a failing dispatch here is not caught and leaves
        // onReceive as an exception.
        DispatchContentProvider.dispatch(context.getApplicationContext(), extras);
    }
}
