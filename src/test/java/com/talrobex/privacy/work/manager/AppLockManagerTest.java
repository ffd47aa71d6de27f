package com.talrobex.privacy.work.manager;

import static com.talrobex.privacy.ui.activity.FirstRunTest.PIN;
import static com.talrobex.privacy.ui.activity.FirstRunTest.firstRun;
import static com.talrobex.privacy.ui.activity.FirstRunTest.idle;
import static com.talrobex.privacy.ui.activity.FirstRunTest.open;
import static com.talrobex.privacy.ui.activity.FirstRunTest.started;
import static com.talrobex.privacy.ui.activity.FirstRunTest.typeOnPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talrobex.privacy.lib.core.dispatch.DispatchContentProvider;
import com.talrobex.privacy.ui.activity.FirstRunTest;
import com.talrobex.privacy.ui.activity.MainActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.model.AppLockAppInfo;
import com.talrobex.privacy.work.model.TitledList;
import com.talrobex.privacy.work.presenter.AppLockMainPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * An app locked on the app lock list is recorded, and switching to it (the monitor service's
 * event through DispatchContentProvider, MonitorDispatcher and AppMonitorCallback) brings up the
 * lock screen, which the right PIN passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {

    static final String NOTES = "com.example.notes";
    static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

    private Application app;

    @Before
    public void setUp() {
        new FirstRunTest().freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** NOTES installed with a launcher icon, the first run made, then NOTES locked on the app lock list. */
    static void lockNotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        started(firstRun(PIN), MainActivity.class);
        AppLockMainPresenter presenter = new AppLockMainPresenter(app);
        presenter.setAppLockEnabled(true);
        AppManager.getInstance().loadInstalledApps();
        presenter.loadAppLockData(true);
        await(() -> !presenter.getGroupList().isEmpty());

        DispatchContentProvider.dispatch(app, switchEvent(HOME, NOTES));
        idle();
        assertNull(nextLock());

        List<TitledList<AppLockAppInfo>> groups = presenter.getGroupList();
        for (int g = 0; g < groups.size(); g++) {
            for (int c = 0; c < groups.get(g).items.size(); c++) {
                if (NOTES.equals(groups.get(g).items.get(c).packageName)) {
                    assertEquals(1, presenter.toggleAppLock(g, c).order);
                }
            }
        }
        assertTrue(AppManager.getInstance().isLocked(NOTES));
        await(() -> PrivacySettings.getLocalLockedApps() != null && PrivacySettings.getLocalLockedApps().containsKey(NOTES));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The monitor service's app switch event, as MonitorAppService sends it. */
    static Bundle switchEvent(ComponentName pre, String top) {
        Bundle event = new Bundle();
        event.putString("key_action", "android.action.service.switch.app");
        event.putParcelable("key_pre_component_name", pre);
        event.putParcelable("key_current_component_name", new ComponentName(top, top + ".Main"));
        return event;
    }

    static Intent nextLock() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && PrivacySpaceLockVerifyActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    @Test
    public void lockedAppAsksForThePin() throws Exception {
        lockNotes();
        DispatchContentProvider.dispatch(app, switchEvent(HOME, NOTES));
        idle();
        Intent lock = nextLock();
        assertEquals(NOTES, lock.getStringExtra("key_app_pkg_name"));

        PrivacySpaceLockVerifyActivity verify = open(PrivacySpaceLockVerifyActivity.class, lock);
        typeOnPad(verify, PIN);
        assertTrue(verify.isFinishing());
    }
}
