package com.talrobex.privacy.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.R;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

/** J23: a chosen app's notification is cancelled, stored and listed; another app's is left alone. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {
    private static final String CHOSEN = "com.example.chat";
    private static final String OTHER = "com.example.news";

    @Test
    public void chosenAppsNotificationIsMovedIntoTheMessageBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

        for (int i = 0; i < 200 && (listener.getActiveNotifications().length != 1
                || NotificationContentProvider.getNotificationCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StatusBarNotification[] active = listener.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(otherKey, active[0].getKey());

        Intent open = new Intent(app, NotificationMessageActivity.class).putExtra(NotificationMessageActivity.FLAG_TYPE, 1);
        NotificationMessageActivity box = Robolectric.buildActivity(NotificationMessageActivity.class, open).setup().get();
        RecyclerView list = box.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView appName = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals(CHOSEN, appName.getText().toString());
        assertEquals(View.GONE, box.findViewById(R.id.rl_no_msg).getVisibility());
    }

    private static Notification message(String title, String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(text)
                .build();
    }
}
