/*
 * Handles taps on push notifications. For condition 1 or 2 in the extras, it reports a click
 * statistic and finds the matching entry in PushNotifier.conditions. It then starts that entry's
 * intent in a new task, marked by DeviceIdUtils.addPushMarker. Intents without an action, or with
 * any other condition, are ignored.
 */
package com.talrobex.privacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.push.PushNotifier;
import com.talrobex.privacy.work.push.info.IPushCondition;

public class ClickReceiver extends BroadcastReceiver {
    private static String TAG = "ClickReceiver";
    public static final String NOTIFICATION_CLICK = "com.clean.lock.notification.NotificationClick";
    public static final String FROM_ICON = "from_icon";
    public static final String CLEAN_CLICK = "clean_click";
    public static final String SPEED_CLICK = "speed_click";
    public static final String CONDITION = "condition";

    public static final String CLEAN = "clean";

    /**
     * Condition 2 reports push_quick_click; 1 and any other value report push_clean_click.
     */
    private void reportPushClick(int condition) {
        String click;
        switch (condition) {
            case 2:
                click = "push_quick_click";
                break;
            case 1:
                click = "push_clean_click";
                break;
            default:
                click = "push_clean_click";
        }
        StatisticsReporter.getInstance().sendStatistic(
                "push",
                click,
                false
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Any exception in this block, for example a null intent from a condition or a failed
        // startActivity, is swallowed so the receiver does not crash.
        try {
            // A missing extra defaults to 0, which fails the check below, so nothing is reported
            // or launched.
            int condition = intent.getIntExtra(CONDITION, 0);

            if (condition == 1 || condition == 2) {
                reportPushClick(condition);
                // Only the first condition whose type matches is launched. If none matches, the
                // click is still reported but no activity starts.
                for (IPushCondition cond : PushNotifier.conditions) {
                    if (cond.getType() == condition) {
                        Intent intentForCondition = cond.getIntent();
                        intentForCondition.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DeviceIdUtils.addPushMarker(intentForCondition);
                        ContextCompat.startActivity(context, intentForCondition, null);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
