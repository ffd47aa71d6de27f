package com.talrobex.privacy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.manager.PhotoHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** J09: a photo the camera stored of an intruder is listed on the intruder screen and opens large on a tap. */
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
}
