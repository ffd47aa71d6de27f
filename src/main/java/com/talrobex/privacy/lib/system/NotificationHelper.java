/*
 * Static helpers for notification channels. The two creators register a low-importance channel
 * with no sound and no badge, and only when no channel with that id exists yet. The builder
 * factory uses the channel-aware constructor only when both the device and the app's target SDK
 * are API 26 or higher. Callers create the channel first, then build notifications with the same
 * id.
 */
package com.talrobex.privacy.lib.system;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {
    public static final String CHANNEL_ID = "monitor_service_daemon_id";
    public static final String CHANNEL_NAME = "daemon";

    public static boolean supportsNotificationChannels(Context context) {
        // Both checks are needed: a device on API 30 running an app that targets 25 returns false,
        // so the legacy builder is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O;
    }

    public static void createSilentChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // An existing channel is left as it is, so its user-adjusted settings are kept.
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                // The empty pattern is set alongside disabling vibration.
                channel.setVibrationPattern(new long[]{});
                channel.setSound(null, null);
                channel.setShowBadge(false);
                // Any failure is swallowed, leaving no channel, while callers may still build with
                // the id.
                try {
                    manager.createNotificationChannel(channel);
                } catch (Throwable ignore) {
                    // ignore
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createCompatChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("Compatibility of old versions");
                channel.setSound(null, null);
                channel.setShowBadge(false);
                try {
                    manager.createNotificationChannel(channel);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        // The two-argument constructor exists only from API 26, so the same check decides which
        // constructor is safe to call.
        return supportsNotificationChannels(context) ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }
}
