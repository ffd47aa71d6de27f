package com.talrobex.privacy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.CameraCapture;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A photo the camera stored of an intruder is listed on the intruder screen and opens large on a
 * tap; the main screen's alert shows once per captured photo.
 */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieActivityTest {

    @Test
    public void storedIntruderPhotoIsListedAndOpens() throws Exception {
        // as CameraCapture stores a shot
        File photo = new File(PhotoHistoryManager.getInstance().newPhotoPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoHistoryManager.getInstance().saveToPrefs();

        IntruderSelfieActivity activity = Robolectric.buildActivity(IntruderSelfieActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertTrue(row.getHeight() > 0);
        assertNotNull(((ImageView) row.findViewById(R.id.iv_photo)).getDrawable());

        View big = activity.findViewById(R.id.fl_context);
        assertEquals(View.GONE, big.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, big.getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.iv_big_img)).getDrawable() instanceof BitmapDrawable);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void mainScreenAlertShowsOncePerCapturedPhoto() throws Exception {
        PrivacySettings.setIntruderSelfieSwitch(true);
        Application app = RuntimeEnvironment.getApplication();
        // the main screen with all-files access granted
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // the stand-in camera hands over empty picture data
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        capture();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.intruder_reminder), ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(alert.isShowing());
        // the main screen resumes under the alert (as after the unlock ad closes)
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        alert.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        // back to the main screen with no new wrong PIN
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        capture();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A shot as the lock screens take one after wrong PINs: the front camera opens on the preview surface, then takePicture. */
    private static void capture() throws Exception {
        Bitmap before = PhotoHistoryManager.getInstance().lastBitmap;
        CameraCapture camera = new CameraCapture();
        camera.surfaceCreated(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        // takePicture does nothing until the camera has opened in the background
        await(() -> {
            camera.takePicture();
            return PhotoHistoryManager.getInstance().lastBitmap != before;
        });
    }
}
