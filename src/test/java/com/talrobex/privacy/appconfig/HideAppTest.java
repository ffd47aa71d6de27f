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
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.privacy.R;
import com.talrobex.privacy.hider.dialog.HiderPromptDialog;
import com.talrobex.privacy.hider.dialog.HiderSelectAppDialog;
import com.talrobex.privacy.ui.activity.hideapp.HideAppActivity;
import com.talrobex.privacy.ui.adapter.main.HiderAppViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import core.data.model.app.bean.AppItem;

/** An app chosen in the hider's picker is hidden in the engine, launches and is removed. */
@RunWith(RobolectricTestRunner.class)
public class HideAppTest {
    private static final String PKG = "com.example.game";

    @Test
    public void chosenAppIsHiddenLaunchedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        // what the system sends when an app is installed while the vault runs
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", PKG, null)));
        await(() -> InstalledAppManager2.getInstance().allAppsLoaded);

        HideAppActivity activity = Robolectric.buildActivity(HideAppActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view_app);
        await(() -> grid.getAdapter().getItemCount() > 0);
        // the "add" placeholder opens the picker
        holder(grid, grid.getAdapter().getItemCount() - 1).icon.performClick();
        HiderSelectAppDialog picker = (HiderSelectAppDialog) ShadowDialog.getLatestDialog();
        GridView apps = picker.findViewById(R.id.grid);
        ListAdapter adapter = apps.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (PKG.equals(((AppItem) adapter.getItem(i)).packageName)) {
                adapter.getView(i, null, apps).performClick();
            }
        }
        picker.findViewById(R.id.btn_ok).performClick();
        await(() -> InstalledAppManager2.getInstance().findAppByPackage(PKG) != null && !picker.isShowing());
        assertTrue(InstalledAppManager2.getInstance().findAppByPackage(PKG).hidden);
        // installed in the engine in hidden (not dual) mode, and listed first on the screen
        assertEquals(0, VirtualCore.get().getPackageSetting(PKG).appMode);
        await(() -> grid.getAdapter().getItemCount() == 2);

        // an interstitial may follow the hiding when an ad is loaded
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        holder(grid, 0).icon.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());

        holder(grid, 0).icon.performLongClick();
        holder(grid, 0).delete.performClick();
        HiderPromptDialog prompt = (HiderPromptDialog) ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_confirm).performClick();
        await(() -> !VirtualCore.get().isAppInstalled(PKG));
        assertFalse(VirtualCore.get().isAppInstalled(PKG));
        assertEquals(null, InstalledAppManager2.getInstance().findAppByPackage(PKG));
    }

    private static HiderAppViewHolder holder(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return (HiderAppViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
