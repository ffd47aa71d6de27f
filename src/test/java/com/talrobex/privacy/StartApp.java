package com.talrobex.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrobex.privacy.lib.core.ui.activity.BaseLockCreateActivity;
import com.talrobex.privacy.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: boots the app as Android does (the manifest's Application, then the launcher intent of
 * the enabled alias) with the app's own server replacement running, follows each screen it opens,
 * saves a PNG of it under target/screens/ and prints its texts. On the first run it types a PIN twice on the create screen's number pad, hands
 * that screen's result back to the screen that asked for it, and follows on to MainActivity. Run on
 * request only:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_SCREENS = 8;
    private static final String PIN = "1379";

    private static ApiServer server;

    /** The app's own server (stubs/), on the address the build passes, up before the app starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(URI.create(System.getProperty("hidebox.api.url")).getPort(),
                new File(ApiServer.DATA_DIR), new File("target/api-server"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // the device's primary external storage volume (Robolectric lists none by itself)
        ShadowEnvironment.addExternalDir("emulated-0");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher intent: " + launch);
        Intent next = targetOf(launch);
        List<Activity> shown = new ArrayList<>();
        Activity caller = null;
        int requestCode = -1;
        for (int i = 0; i < MAX_SCREENS && next != null; i++) {
            Activity activity = open(next);
            shown.add(activity);
            save(activity, i);
            if (activity instanceof BaseLockCreateActivity) {
                typePin(activity);
                save(activity, ++i); // the confirm step
                typePin(activity);
            }
            if (activity.isFinishing() && caller != null && requestCode >= 0) {
                // as Android does when a screen started for a result finishes
                System.out.println("Result " + shadowOf(activity).getResultCode() + " of " + activity.getClass().getSimpleName()
                        + " back to " + caller.getClass().getSimpleName());
                shadowOf(caller).receiveResult(next, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                activity = caller;
            }
            caller = activity;
            ShadowActivity.IntentForResult started = nextStarted(activity);
            if (started == null) {
                // screens that move on after a delay (the splash logo)
                ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                started = nextStarted(activity);
            }
            next = started != null ? started.intent : null;
            requestCode = started != null ? started.requestCode : -1;
        }
        System.out.println("Screens shown: " + shown.size());
    }

    /** The activity an alias stands for, with the alias's intent. */
    private static Intent targetOf(Intent launch) throws Exception {
        ComponentName alias = launch.getComponent();
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(alias, 0);
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        return new Intent(launch).setClassName(alias.getPackageName(), target);
    }

    /** Opens a screen as Android does: one that finishes in onCreate is not started or resumed. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks the create screen's number pad keys (LockNumberView tags each key with its label). */
    private static void typePin(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (char digit : PIN.toCharArray()) {
            root.findViewWithTag(String.valueOf(digit)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Typed PIN " + PIN);
    }

    /** The next activity started (with its request code, -1 for a plain start), skipping implicit intents. */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() == null);
        return next;
    }

    private static void save(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getName() + " -> " + file + " texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
