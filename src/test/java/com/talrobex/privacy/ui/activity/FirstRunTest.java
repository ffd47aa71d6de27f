package com.talrobex.privacy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrobex.privacy.lib.core.data.AppLockDataManager;
import com.talrobex.privacy.lib.core.data.AppLockPrefs;
import com.talrobex.privacy.lib.util.PasswordCodec;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockCreateActivity;
import com.talrobex.privacy.ui.activity.lock.PrivacySpaceLockVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The first start from the launcher creates the PIN on the create screen and reaches
 * MainActivity; a later start asks for that PIN on the verify screen before MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    public static final String PIN = "2580";

    @Before
    public void freshProcess() {
        // the lock data as a new process loads it (Robolectric keeps singletons between tests)
        AppLockDataManager.getInstance().setSetting(AppLockPrefs.loadSetting());
        AppLockDataManager.getInstance().setReady(true);
        // the device's primary external storage volume, which the screens' storage checks read
        ShadowEnvironment.addExternalDir("emulated-0");
    }

    /** The launcher intent of the enabled alias, pointed at the activity it stands for. */
    public static Intent launcherIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ComponentName alias = launch.getComponent();
        String target = app.getPackageManager().getActivityInfo(alias, 0).targetActivity;
        return new Intent(launch).setClassName(alias.getPackageName(), target);
    }

    /** Opens a screen as Android does: one that finishes in onCreate is not started or resumed. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the number pad's keys (LockNumberView tags each key with its label). */
    public static void typeOnPad(Activity screen, String digits) {
        for (char d : digits.toCharArray()) {
            screen.getWindow().getDecorView().findViewWithTag(String.valueOf(d)).performClick();
            idle();
        }
    }

    /** The activity started last, or null. */
    public static Intent nextStarted(Activity activity) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    public static boolean started(Activity activity, Class<?> cls) {
        for (Intent i = nextStarted(activity); i != null; i = nextStarted(activity)) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first run as the user makes it: the launcher start, the PIN typed twice on the create
     * screen, and that screen's result handed back to the splash (as Android does).
     */
    public static SplashActivity firstRun(String pin) throws Exception {
        SplashActivity splash = open(SplashActivity.class, launcherIntent());
        PrivacySpaceLockCreateActivity screen = createScreen(splash);
        typeOnPad(screen, pin);
        typeOnPad(screen, pin);
        assertTrue(screen.isFinishing());
        returnResult(screen, splash);
        return splash;
    }

    /** On a first run the splash shows its logo for 2 s, then opens the create screen for a result. */
    static PrivacySpaceLockCreateActivity createScreen(SplashActivity splash) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent create = nextStarted(splash);
        assertEquals(PrivacySpaceLockCreateActivity.class.getName(), create.getComponent().getClassName());
        return open(PrivacySpaceLockCreateActivity.class, create);
    }

    /** A finished screen's result goes back to the screen that started it, as Android does. */
    static void returnResult(Activity screen, Activity caller) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The user leaves with the Home key and starts the app again from the launcher. */
    public static SplashActivity startAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        return open(SplashActivity.class, launcherIntent());
    }

    @Test
    public void firstRunCreatesThePinAndOpensMain() throws Exception {
        assertEquals(SplashActivity.class.getName(), launcherIntent().getComponent().getClassName());
        SplashActivity splash = firstRun(PIN);

        String stored = AppLockDataManager.getInstance().getNumberPwd();
        assertEquals(PasswordCodec.encode(Arrays.asList(2, 5, 8, 0)), stored);
        assertFalse(stored.contains(PIN));
        assertEquals(2, AppLockDataManager.getInstance().getPwdType());
        assertTrue(splash.isFinishing());
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the lock just made counts as passed: MainActivity's resume does not ask again
        assertFalse(AppLockDataManager.getInstance().isLockAvailable());
    }

    @Test
    public void backingOutOfTheCreateScreenOpensNothing() throws Exception {
        SplashActivity splash = open(SplashActivity.class, launcherIntent());
        PrivacySpaceLockCreateActivity screen = createScreen(splash);
        typeOnPad(screen, PIN);
        // Back at the confirm step starts the entry again, Back at the first step leaves
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        TextView prompt = screen.findViewById(com.talrobex.privacy.lib.R.id.tv_prompt_msg);
        assertEquals(screen.getString(com.talrobex.privacy.lib.R.string.enter_a_new_number_pwd), prompt.getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        returnResult(screen, splash);
        assertTrue(splash.isFinishing());
        assertFalse(started(splash, MainActivity.class));
        assertFalse(AppLockDataManager.getInstance().hasPassword());
    }

    @Test
    public void secondStartAsksForThePin() throws Exception {
        started(firstRun(PIN), MainActivity.class);

        SplashActivity splash = startAgain();
        Intent lock = nextStarted(splash);
        assertEquals(PrivacySpaceLockVerifyActivity.class.getName(), lock.getComponent().getClassName());
        assertFalse(started(splash, MainActivity.class));

        PrivacySpaceLockVerifyActivity verify = open(PrivacySpaceLockVerifyActivity.class, lock);
        typeOnPad(verify, "2581");
        assertNull(nextStarted(verify));
        assertFalse(verify.isFinishing());

        typeOnPad(verify, PIN);
        assertTrue(started(verify, MainActivity.class));
        assertTrue(verify.isFinishing());
    }
}
