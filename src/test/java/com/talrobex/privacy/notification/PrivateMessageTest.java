package com.talrobex.privacy.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.NotificationGroupModel;
import com.talrobex.privacy.work.presenter.NotificationPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.List;

/** J23: a chosen app's notification is cancelled, stored and listed; another app's is left alone. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {
    private static final String CHOSEN = "com.example.chat";
    private static final String OTHER = "com.example.news";

    @Test
    public void chosenAppsNotificationIsMovedIntoTheMessageBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DebugUtils.init(app);
        for (String pkg : new String[]{CHOSEN, OTHER}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // what NotificationSettingActivity's switch and app list store
        NotificationServiceConfigManager.setCleanEnabled(true);
        NotificationServiceConfigManager.setSystemAppPrivateMsgEnabledManually(true);
        NotificationServiceConfigManager.setSystemAppShowList("#" + CHOSEN);

        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        shadow.addActiveNotification(CHOSEN, 1, message("Ann", "see you at 8"));
        String otherKey = shadow.addActiveNotification(OTHER, 2, message("News", "headline"));
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            listener.onNotificationPosted(sbn);
        }

        List<NotificationGroupModel> groups = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            groups = new NotificationPresenter(1).getNotificationList();
            if (!groups.isEmpty() && listener.getActiveNotifications().length == 1) {
                break;
            }
            Thread.sleep(10);
        }
        StatusBarNotification[] active = listener.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(otherKey, active[0].getKey());
        assertEquals(1, groups.size());
        assertEquals(CHOSEN, groups.get(0).packageName);
        assertEquals("Ann", groups.get(0).group);
    }

    private static Notification message(String title, String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(text)
                .build();
    }
}
