/*
 * Clears the app-lock cache when this broadcast arrives more than three minutes after the
 * screen-off time stored in PrivacySettings. createPendingIntent builds the broadcast that later
 * reaches onReceive.
 */
package com.talrobex.privacy.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.AppLockManager;

import java.util.concurrent.TimeUnit;

public class AfterScreenOffThreeMinutesReceiver extends BroadcastReceiver {
    public static final String TAG = "ScreenOffThreeMinutes";

    private static final int REQUEST_CODE = 1000;

    public static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, AfterScreenOffThreeMinutesReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls refer to the same
        // PendingIntent instead of creating new ones.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "AfterScreenOffThreeMinutesReceiver onReceive");
        long lastScreenOffTime = PrivacySettings.getLastScreenOffTime();
        // The comparison is strictly greater than 180000 ms. A screen-off 3.5 minutes ago clears
        // the cache; one exactly 3 minutes ago does not.
        if ((System.currentTimeMillis() - lastScreenOffTime) > TimeUnit.MINUTES.toMillis(3)) {
            AppLockManager.getInstance().clearCache();
        }
    }
}
