/*
 * On any broadcast it receives, starts MonitorAppService again as a foreground service, with a
 * wake message naming this receiver as the source.
 */
package com.talrobex.privacy.lib.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.privacy.lib.core.service.MonitorAppService;

/**
 * 重启service
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    /**
     * onReceive never checks the action, so every intent delivered here triggers a restart.
     */
    public static final String ACTION_RESTART_SERVICE = "android.action.privacy.receiver.restartservice";

    @Override
    public void onReceive(Context context, Intent intent) {
        MonitorAppService.wakeService(context, "waked_by_receiver_start_service");
    }

}
