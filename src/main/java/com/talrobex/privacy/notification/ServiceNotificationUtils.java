/*
 * Builds and posts notifications from settings stored on the instance. Setters chain by returning
 * this, and each later build reads whatever values are current at that moment. On Android O and
 * above the constructor creates the "default" channel, which buildChannelBuilder targets with the
 * platform Notification.Builder; NotificationCompat is used otherwise. buildNotification and
 * postNotification choose the builder by API level, while postCompatNotification always uses the
 * compat one. All three OR any extra flags into the built notification, and every build sets
 * auto-cancel.
 */
package com.talrobex.privacy.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class ServiceNotificationUtils extends ContextWrapper {
    /**
     * Both builders use this id on O+, so it must match the channel created in
     * createNotificationChannel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static final String DEFAULT_CHANNEL_ID = "default";
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static final String DEFAULT_CHANNEL_NAME = "Default_Channel";
    /**
     * Looked up lazily by getNotificationManager and reused on later calls.
     */
    private NotificationManager notificationManager;

    private boolean ongoing = false;
    /**
     * Extra Notification flag bits that are ORed into each built notification; null or empty adds
     * none.
     */
    private int[] flags;
    private RemoteViews contentView = null;
    private PendingIntent contentIntent = null;
    private String ticker = "";
    private boolean onlyAlertOnce = false;
    private long when = 0;
    private Uri sound = null;
    private int defaults = 0;
    private long[] vibratePattern = null;
    /**
     * 0 is the same value as PRIORITY_DEFAULT, and both builders always apply this field.
     */
    private int priority = 0;//优先级 默认为0

    public ServiceNotificationUtils(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        //通知优先级
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(
                ServiceNotificationUtils.DEFAULT_CHANNEL_ID,
                ServiceNotificationUtils.DEFAULT_CHANNEL_NAME,
                importance);
        notificationChannel.canBypassDnd();//可否绕过，免打扰模式
        notificationChannel.enableLights(true);//闪光
        // VISIBILITY_SECRET hides this channel's notifications from the lock screen entirely.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
        notificationChannel.setLightColor(Color.RED);//指定闪光是的灯光颜色
        notificationChannel.canShowBadge();//桌面launcher消息角标
        notificationChannel.enableVibration(true);//是否允许震动
        notificationChannel.getAudioAttributes();//获取系统通知响铃声音配置
        notificationChannel.getGroup();//获取通知渠道组
        // Asks for the channel to sound through Do Not Disturb.
        notificationChannel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
        // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 100, then
        // pause 200.
        notificationChannel.setVibrationPattern(new long[]{100, 100, 200});//设置震动模式
        notificationChannel.shouldShowLights();//检测是否支持闪光

        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    public void cancelAllNotifications() {
        getNotificationManager().cancelAll();
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 构建通知Notification
     */
    public Notification buildNotification(String title, String content, int icon) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildChannelBuilder(title, content, icon).build();
        } else {
            notification = buildCompatBuilder(title, content, icon).build();
        }
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        return notification;
    }

    public void postCompatNotification(int mNotificationID, String title, String content, int icon) {
        // Always uses the compat builder, which still targets the default channel on O and above.
        Notification notification = buildCompatBuilder(title, content, icon).build();
        if (flags != null && flags.length > 0) {
            for (int i = 0; i < flags.length; i++) {
                notification.flags |= flags[i];
            }
        }
        NotificationManager manager = getNotificationManager();
        manager.notify(mNotificationID, notification);
    }


    /**
     * 只限于8.0以上
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder buildChannelBuilder(String title, String content, int icon) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), DEFAULT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setPriority(priority)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setAutoCancel(true);
        if (contentView != null) {
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // A null or empty ticker is skipped here, as are a zero when or defaults value and a null
        // sound, pattern, view or intent. The builder then keeps its own default for each of them.
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        // vibratePattern is applied in this builder and in buildCompatBuilder.
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        }

        return builder;

    }

    /**
     * 构建并发送通知
     */
    public void postNotification(int mNotificationID, String title, String content, int icon) {
        // Uses the same builder choice and flag merge as buildNotification, then posts under
        // mNotificationID. Posting again with the same id replaces the earlier notification.
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = buildChannelBuilder(title, content, icon).build();
        } else {
            notification = buildCompatBuilder(title, content, icon).build();
        }
        if (flags != null && flags.length > 0) {
            for (int i : flags) {
                notification.flags |= i;
            }
        }
        getNotificationManager().notify(mNotificationID, notification);
    }

    /**
     * 实例化 NotificationCompat.Builder 作用最后做兼容所用。
     */
    private NotificationCompat.Builder buildCompatBuilder(String title, String content, int icon) {
        // The channel-less constructor is used only below O.
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), DEFAULT_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            // Overwritten a few lines below by the priority field, whose default of 0 is the same
            // value.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(icon);
        builder.setPriority(priority);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        builder.setOngoing(ongoing);

        if (contentView != null) {
            builder.setContent(contentView);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (ticker != null && ticker.length() > 0) {
            builder.setTicker(ticker);
        }
        if (when != 0) {
            builder.setWhen(when);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        }
        // Auto-cancel is set on every compat notification, and flags ORed in later cannot clear
        // it.
        builder.setAutoCancel(true);
        return builder;
    }

    public ServiceNotificationUtils setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    public ServiceNotificationUtils setContentView(RemoteViews contentView) {
        this.contentView = contentView;
        return this;
    }

    public ServiceNotificationUtils setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public ServiceNotificationUtils setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public ServiceNotificationUtils setWhen(long when) {
        this.when = when;
        return this;
    }

    public ServiceNotificationUtils setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public ServiceNotificationUtils setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    /**
     * The array is stored as given and applied only when it is not null.
     */
    public ServiceNotificationUtils setVibratePattern(long[] vibratePattern) {
        this.vibratePattern = vibratePattern;
        return this;
    }

    /**
     * Replaces any earlier set of flags instead of adding to it. Calling with no arguments stores
     * an empty array, which adds nothing.
     */
    public ServiceNotificationUtils setFlags(int... flags) {
        this.flags = flags;
        return this;
    }

    public ServiceNotificationUtils setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public ServiceNotificationUtils setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

}
