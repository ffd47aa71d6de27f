package com.talrobex.privacy.work.presenter.clean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.qihoo.cleandroid.sdk.i.trashclear.TrashCategory;
import com.qihoo.cleandroid.sdk.i.trashclear.TrashInfo;
import com.talrobex.privacy.work.clean.result.TrashScanContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J29: the trash cleaner's scan finds a junk file on the storage, and its clear deletes it. */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanPresenterTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scanFindsJunkAndClearDeletesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File junk = new File(Environment.getExternalStorageDirectory(), "old_report.tmp");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        List<String> calls = new ArrayList<>();
        TrashScanContract.TrashScanView view = (TrashScanContract.TrashScanView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TrashScanContract.TrashScanView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getContext") ? activity : null;
                });
        TrashCleanPresenter presenter = new TrashCleanPresenter(activity);
        presenter.attachView(view);

        presenter.setSelectAll(false);
        await(() -> calls.contains("showScannedView"));
        assertTrue(presenter.isScanStarted());
        boolean found = false;
        for (TrashCategory category : presenter.getCategoryList()) {
            for (TrashInfo info : category.trashInfoList) {
                found |= junk.getPath().equals(info.path) && info.isSelected;
            }
        }
        assertTrue(found);

        presenter.clear();
        await(() -> !junk.exists() && !presenter.isClearing());
        assertTrue(calls.contains("showClearingView"));
        assertFalse(junk.exists());
        presenter.destroy();
    }
}
