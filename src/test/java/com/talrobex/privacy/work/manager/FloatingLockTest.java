package com.talrobex.privacy.work.manager;

import static com.talrobex.privacy.ui.activity.FirstRunTest.PIN;
import static com.talrobex.privacy.ui.activity.FirstRunTest.idle;
import static com.talrobex.privacy.work.manager.AppLockManagerTest.HOME;
import static com.talrobex.privacy.work.manager.AppLockManagerTest.NOTES;
import static com.talrobex.privacy.work.manager.AppLockManagerTest.lockNotes;
import static com.talrobex.privacy.work.manager.AppLockManagerTest.nextLock;
import static com.talrobex.privacy.work.manager.AppLockManagerTest.switchEvent;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.lib.core.ui.view.floating.BaseLockVerifyFloatingView;
import com.talrobex.privacy.ui.activity.FirstRunTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/**
 * With the overlay allowed: the monitor thread's switch to a locked app shows the floating
 * lock, and the right PIN removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingLockTest {

    private static BaseLockVerifyFloatingView floatingLock() {
        Context app = RuntimeEnvironment.getApplication();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof BaseLockVerifyFloatingView) {
                return (BaseLockVerifyFloatingView) view;
            }
        }
        return null;
    }

    @Test
    public void switchFromTheMonitorThreadShowsTheFloatingLock() throws Exception {
        new FirstRunTest().freshProcess();
        lockNotes();
        ShadowSettings.setCanDrawOverlays(true);
        Thread monitor = new Thread(() -> DispatchContentProvider.dispatch(RuntimeEnvironment.getApplication(), switchEvent(HOME, NOTES)), "MonitorAppThread");
        monitor.start();
        monitor.join();
        idle();
        BaseLockVerifyFloatingView lock = floatingLock();
        assertNotNull(lock);
        assertNull(nextLock());

        for (char d : PIN.toCharArray()) {
            lock.findViewWithTag(String.valueOf(d)).performClick();
            idle();
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(floatingLock());
    }
}
