package com.talrobex.privacy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.talrobex.google.account.GoogleAccountManager;
import com.talrobex.privacy.cloud.CloudSyncManager;
import com.talrobex.privacy.lib.core.ui.activity.FingerprintActivity;
import com.talrobex.privacy.ui.activity.FiveStarActivity;
import com.talrobex.privacy.ui.activity.notification.message.NotificationMessageResultActivity;
import com.talrobex.privacy.ui.activity.permission.PermissionTransitionActivity;
import com.talrobex.privacy.ui.activity.video.VideoPlayActivity;
import com.talrobex.privacy.ui.activity.video.playerproxy.VideoPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every activity, service and receiver of the manifest starts from its intent without a crash.
 * Activities are opened with an explicit intent (aliases and abstract classes skipped); services
 * are created and started; receivers get their first intent-filter action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the app singletons every component warms (ads, cleaners) stay out of other test classes
public class ComponentsStartTest {

    /** Pages that show no view of their own by design (an open page shows its layout or a dialog). */
    private static final List<Class<?>> NO_OWN_VIEW = Arrays.asList(
            NotificationMessageResultActivity.class, // layout id 0 and an empty initView
            FingerprintActivity.class,               // invisible host of the fingerprint check
            PermissionTransitionActivity.class,      // moves on to the system settings and their guide
            FiveStarActivity.class);                 // its rate dialog waits for the rating gate (shut on a new install)

    private final List<String> failures = new ArrayList<>();

    @Test
    public void everyComponentStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        // the device's primary external storage (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // The cloud pages and the sync service are only opened for a signed-in Drive user: sign in
        // as the app does (Drive itself is a refused local port, so nothing leaves the machine).
        System.setProperty("drive.root_url", "http://127.0.0.1:9/");
        GoogleSignIn.getClient(app, GoogleAccountManager.getSignInOptions()).getSignInIntent();
        GoogleSignIn.getSignedInAccountFromIntent(
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "owner@example.com"));
        CloudSyncManager.initCloudSync(app);
        for (ActivityInfo a : info.activities) {
            if (a.targetActivity != null) continue; // an alias opens its target, which is listed itself
            Class<?> cls = Class.forName(a.name);
            if (Modifier.isAbstract(cls.getModifiers())) continue;
            Dialog shownBefore = ShadowDialog.getLatestDialog();
            try {
                // as Android does: a page that finishes in onCreate is not started nor resumed
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        cls.asSubclass(Activity.class), intentFor(a.name)).create();
                if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup content = c.get().findViewById(android.R.id.content);
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean shown = content != null && content.getChildCount() > 0
                        || dialog != shownBefore && dialog != null && dialog.isShowing();
                if (!c.get().isFinishing() && !shown && !NO_OWN_VIEW.contains(cls)) {
                    failures.add(a.name + ": shows no layout");
                }
            } catch (Throwable t) {
                fail(a.name, t);
            }
        }
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Intent intent = withFirstAction(new Intent().setClassName(app, s.name),
                    shadowOf(app.getPackageManager()).getIntentFiltersForService(new ComponentName(app, s.name)));
            try {
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent)
                            .create().handleIntent(); // onHandleIntent on this thread
                } else {
                    Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                }
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                fail(s.name, t);
            }
        }
        for (ActivityInfo r : info.receivers) {
            Intent intent = withFirstAction(new Intent().setClassName(app, r.name),
                    shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(new ComponentName(app, r.name)));
            try {
                ((BroadcastReceiver) Class.forName(r.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                fail(r.name, t);
            }
        }
        assertTrue(failures.size() + " components failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @After
    public void tearDown() {
        System.clearProperty("drive.root_url");
    }

    /** The intent the app opens the activity with: its own start() where it needs extras. */
    private static Intent intentFor(String name) {
        if (name.equals(VideoPlayActivity.class.getName())) {
            Activity caller = Robolectric.buildActivity(Activity.class).create().get();
            VideoPlay.Video video = new VideoPlay.Video();
            video.setTitle("clip.mp4");
            video.setUrl("file:///sdcard/clip.mp4");
            VideoPlayActivity.start(caller, new ArrayList<>(Collections.singletonList(video)), 0);
            return shadowOf(caller).getNextStartedActivity();
        }
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
    }

    /** The first action (and data) of the component's first intent filter, if it has one. */
    private static Intent withFirstAction(Intent intent, List<IntentFilter> filters) {
        if (filters.isEmpty()) return intent;
        IntentFilter f = filters.get(0);
        intent.setAction(f.getAction(0));
        if (f.countDataSchemes() > 0) {
            String host = f.countDataAuthorities() > 0 ? f.getDataAuthority(0).getHost() : "";
            intent.setData(Uri.parse(f.getDataScheme(0) + "://" + host));
        }
        return intent;
    }

    private void fail(String name, Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        String frame = "";
        for (StackTraceElement e : root.getStackTrace()) {
            if (e.getClassName().matches("(java|javax|jdk|sun|android|androidx|kotlin|org\\.robolectric|com\\.android|libcore|dalvik)\\..*")) continue;
            frame = " at " + e;
            break;
        }
        failures.add(name + ": " + root + frame);
    }
}
