package com.talrobex.privacy.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.notification.core.KeepAliveNotification;
import com.talrobex.privacy.notification.core.NotificationContentProvider;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageActivity;
import com.talrobex.privacy.ui.activity.notification.message.NotificationSettingActivity;
import com.talrobex.privacy.work.newpush.PushMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * With the box switched on and an app chosen in NotificationSettingActivity, that app's
 * notification is cancelled, stored and listed; another app's is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {
    private static final String CHOSEN = "com.example.chat";
    private static final String OTHER = "com.example.news";

    @Test
    public void chosenAppsNotificationIsMovedIntoTheMessageBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, CHOSEN, "Chat");
        install(app, OTHER, "News");

        // the user switches the box on and chooses Chat
        NotificationSettingActivity setting = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        RecyclerView apps = setting.findViewById(R.id.recycler_view);
        waitFor(() -> apps.getAdapter() != null);
        layout(apps);
        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_container_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(apps);
        for (int i = 1; i < apps.getAdapter().getItemCount() - 1; i++) {
            View row = apps.findViewHolderForAdapterPosition(i).itemView;
            if ("Chat".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                row.performClick();
            }
        }
        // a tap on the keep-alive notification now leads to the box
        Intent tap = shadowOf(KeepAliveNotification.getInstance().createNotificationData(app).notification.contentIntent).getSavedIntent();
        assertEquals(PushMgr.ACTION_CLICK, tap.getAction());

        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        ShadowNotificationListenerService shadow = Shadow.extract(listener);
        shadow.addActiveNotification(CHOSEN, 1, message("Ann", "see you at 8"));
        String otherKey = shadow.addActiveNotification(OTHER, 2, message("News", "headline"));
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            listener.onNotificationPosted(sbn);
        }
        waitFor(() -> listener.getActiveNotifications().length == 1
                && NotificationContentProvider.getNotificationCount() == 1);
        assertEquals(otherKey, listener.getActiveNotifications()[0].getKey());

        Intent open = new Intent(app, NotificationMessageActivity.class).putExtra(NotificationMessageActivity.FLAG_TYPE, 1);
        NotificationMessageActivity box = Robolectric.buildActivity(NotificationMessageActivity.class, open).setup().get();
        assertEquals(View.GONE, box.findViewById(R.id.rl_no_msg).getVisibility());
        RecyclerView list = box.findViewById(R.id.recyclerView);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("see you at 8", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        assertFalse(TextUtils.isEmpty(((TextView) row.findViewById(R.id.tv_time)).getText()));
    }

    private static void install(Application app, String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.nonLocalizedLabel = label;
        main.applicationInfo = info.applicationInfo;
        pm.addOrUpdateActivity(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, main.name), launcher);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Notification message(String title, String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(text)
                .build();
    }
}
