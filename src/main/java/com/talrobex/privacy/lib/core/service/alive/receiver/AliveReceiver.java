package com.talrobex.privacy.lib.core.service.alive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.talrobex.privacy.lib.core.service.MonitorAppService;

/**
 * 接收到广播后拉起MonitorAppService
 */
public class AliveReceiver extends BroadcastReceiver {
    private static final String WAKE_PREFIX = "waked_by_receiver_for_";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, MonitorAppService.class);

        Bundle bundle = new Bundle();
        // A broadcast with action "X" gives "waked_by_receiver_for_X"; a null action leaves only
        // the prefix.
        bundle.putString("wake_msg", intent.getAction() != null ?
                WAKE_PREFIX + intent.getAction() : WAKE_PREFIX);
        bundle.putBoolean("wake_statis", true);
        startServiceIntent.putExtras(bundle);
        ContextCompat.startForegroundService(context, startServiceIntent);
    }
}
