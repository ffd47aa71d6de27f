package keepalive.notification;

import android.app.Notification;

/**
 * 通知进程常驻通知的id和内容
 */
public class NotificationInfo {
    public int id;
    public Notification notification;
}
