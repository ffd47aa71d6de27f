package com.talrobex.privacy.work.presenter.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.talrobex.privacy.ui.activity.clean.ClearResultActivity;
import com.talrobex.privacy.ui.activity.clean.TrashClearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The trash cleaner scans, finds a junk file on the storage, deletes it (not a leftover .apk) and shows the result. */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanPresenterTest {

    @Test
    public void scanFindsJunkAndClearDeletesIt() throws Exception {
        File junk = new File(Environment.getExternalStorageDirectory(), "old_report.tmp");
        // a leftover installer: "scan useless APKs" is off, so it is not the cleaner's to delete
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/player.apk");
        apk.getParentFile().mkdirs();
        for (File file : new File[]{junk, apk}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[4096]);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // all-files access granted, as TrashClearActivity checks it on Android 11 and later
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        TrashClearActivity activity = Robolectric.buildActivity(TrashClearActivity.class,
                new Intent(app, TrashClearActivity.class)).setup().get();
        String started = null;
        for (int i = 0; i < 300 && !ClearResultActivity.class.getName().equals(started); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started = next.getComponent().getClassName();
            }
        }
        assertEquals(ClearResultActivity.class.getName(), started);
        assertFalse(junk.exists());
        assertTrue(apk.exists());
    }
}
