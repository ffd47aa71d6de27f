/*
 * Creates notification channels on Android 8.0 and later and hands out notification builders bound
 * to a channel id, so callers create the channel before building notifications on it. The daemon
 * channel gets low importance and every other channel gets high importance. All channels created
 * here are silent and show no launcher badge. On older versions channel creation does nothing and
 * the plain builder is made without a channel.
 */
package com.talrobex.privacy.notification.builder;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationChannels {

    //push channel id
    public static final String PUSH_CHANNEL_ID = "superclean_push";
    public static final String PUSH_CHANNEL_ID_LEGACY = "superclean_push";
    //daemon channel id
    public static final String DAEMON_CHANNEL_ID = "superclean_daemon_permanent";
    public static final String DAEMON_CHANNEL_ID_LEGACY = "superclean_daemon_permanent";
    public static final String DAEMON_TAG = "daemon";
    public static final String DEFAULT_CHANNEL_ID = "superclean_default";
    public static final String DEFAULT_CHANNEL_ID_LEGACY = "superclean_default";


    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager inm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left untouched, so later calls for the same id with a
            // different name or importance change nothing.
            NotificationChannel mChannel = inm.getNotificationChannel(channelId);
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                if (DAEMON_CHANNEL_ID.equals(channelId)) {
                    importance = NotificationManager.IMPORTANCE_LOW;
                }
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription("Compatibility of old versions");
                channel.setSound(null, null);
                //禁用icon标记
                channel.setShowBadge(false);
                try {
                    // Any error from the system is printed and swallowed, so the caller goes on to
                    // build notifications on a channel that may not exist.
                    inm.createNotificationChannel(channel);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static NotificationCompat.Builder newCompatBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }


    public static Notification.Builder newBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        }
        // Before 8.0 the channel id is dropped because the older constructor takes none.
        return new Notification.Builder(context);
    }

}
