package com.talrobex.privacy.ui.activity.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.talrobex.privacy.notification.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * The permission guide with usage access and notification access already given: the overlay step
 * comes back to the guide once the overlay is allowed, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTransitionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A second passes on the step's watcher thread; true if it brought the guide back. */
    private boolean watchASecond() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("UsageSettingMonitor") && looper.getThread().isAlive()) {
                shadowOf(looper).idleFor(Duration.ofSeconds(1));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        boolean back = false;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            back |= started.getComponent() != null
                    && started.getComponent().getClassName().equals(PermissionTransitionActivity.class.getName());
        }
        return back;
    }

    @Test
    public void theOverlayStepWaitsForTheOverlay() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(false);

        Robolectric.buildActivity(PermissionTransitionActivity.class).setup();
        assertFalse(watchASecond());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(watchASecond());
    }
}
