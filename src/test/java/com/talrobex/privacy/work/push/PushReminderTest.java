package com.talrobex.privacy.work.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.receiver.ScreenOnReceiver;
import com.talrobex.privacy.ui.activity.clean.TrashClearActivity;
import com.talrobex.privacy.work.newpush.PushMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The unlock push shows the clean reminder, whose tap opens the cleaner; the strong reminder shows the unread count. */
@RunWith(RobolectricTestRunner.class)
public class PushReminderTest {

    @Test
    public void userPresentPushShowsTheCleanReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the server's push config stores for the clean push on unlock
        PushConfigPrefs.setPushEnabled(PushNotifier.SceneKey.SCENE_USER_PRESENT, PushNotifier.NotifyType.TYPE_CLEAN, true);

        new ScreenOnReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));

        Notification push = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PushNotifier.NotifyType.TYPE_CLEAN + 15);
        View shown = push.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.clean_up), ((TextView) shown.findViewById(R.id.tv_clean)).getText().toString());

        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrashClearActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void strongReminderFloatsTheUnreadCount() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);

        new PushMgr.PushReceiver().onReceive(app, new Intent(PushMgr.ACTION_PUSH_BY_ID)
                .putExtra(PushMgr.EXTRA_MODEL_ID, 88005).putExtra(PushMgr.EXTRA_UNREAD_COUNT, 20));

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        View reminder = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("20", ((TextView) reminder.findViewById(R.id.tv_notification_num)).getText().toString());
    }
}
