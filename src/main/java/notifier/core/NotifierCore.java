package notifier.core;

import keepalive.notification.NotificationInfo;
import keepalive.notification.NotificationInfoProvider;

/**
 * 通知进程的配置：常驻通知来自setDataProvider设置的NotificationInfoProvider
 */
public class NotifierCore {

    private static final NotifierCore INSTANCE = new NotifierCore();

    private NotificationInfoProvider dataProvider;

    public static NotifierCore getInstance() {
        return INSTANCE;
    }

    public void setDataProvider(NotificationInfoProvider provider) {
        this.dataProvider = provider;
    }

    public NotificationInfo getNotificationInfo() {
        return dataProvider == null ? null : dataProvider.getNotificationInfo();
    }
}
