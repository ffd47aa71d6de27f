package com.talrobex.privacy.appconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.DebugUtils;
import com.talrobex.privacy.virtual.VirtualAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.concurrent.Callable;

import core.data.model.app.bean.AppItem;

/** J22: an app chosen in the hider's picker is hidden in the engine, launches and is removed. */
@RunWith(RobolectricTestRunner.class)
public class HideAppTest {
    private static final String PKG = "com.example.game";

    @Test
    public void chosenAppIsHiddenLaunchedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DebugUtils.init(app);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + PKG + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.setPackageArchiveInfo(info.applicationInfo.sourceDir, info);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        VirtualAppManager.getInstance().init(app);

        // what HiderSelectAppDialog hands to AppHiderPresenter
        final AppItem item = new AppItem(app.getPackageManager().getPackageInfo(PKG, 0), false);
        final boolean[] installed = new boolean[1];
        InstalledAppManager2.getInstance().installApps(Collections.singletonList(item), new VirtualAppManager.InstallCallback() {
            @Override
            public void onSuccess() {
                installed[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> installed[0] && InstalledAppManager2.getInstance().findAppByPackage(PKG) != null);
        assertTrue(item.hidden);
        // installed in the engine in hidden (not dual) mode
        assertEquals(0, VirtualCore.S().d(PKG).e);

        final boolean[] launched = new boolean[1];
        VirtualAppManager.getInstance().launchApp(PKG, new VirtualAppManager.InstallCallback() {
            @Override
            public void onSuccess() {
                launched[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> launched[0]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());

        InstalledAppManager2.getInstance().uninstallHiddenApp(PKG);
        await(() -> !VirtualCore.S().g(PKG));
        assertFalse(VirtualCore.S().g(PKG));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
