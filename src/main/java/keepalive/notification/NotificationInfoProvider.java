package keepalive.notification;

/**
 * 提供通知进程的常驻通知
 */
public interface NotificationInfoProvider {
    NotificationInfo getNotificationInfo();
}
