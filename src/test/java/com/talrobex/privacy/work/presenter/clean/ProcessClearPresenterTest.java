package com.talrobex.privacy.work.presenter.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.talrobex.privacy.work.clean.result.ClearContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The memory boost lists the other apps running in the background and kills them. */
@RunWith(RobolectricTestRunner.class)
public class ProcessClearPresenterTest {

    @Test
    public void boostListsAndKillsRunningBackgroundApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.example.music", 4242, new String[]{"com.example.music"});
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 4243, new String[]{app.getPackageName()});
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(other);
        processes.add(self);
        shadowOf(am).setProcesses(processes);

        List<String> calls = new ArrayList<>();
        ClearContract.ClearView view = (ClearContract.ClearView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ClearContract.ClearView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getContext") ? app : null;
                });
        ProcessClearPresenter presenter = new ProcessClearPresenter(app);
        presenter.attachView(view);

        presenter.startScan();
        await(() -> calls.contains("onStopScan"));
        assertTrue(calls.contains("onStartScan"));
        assertEquals(1, presenter.getAppList().size());
        assertEquals("com.example.music", presenter.getAppList().get(0).packageName);

        // what ProcessClearActivity.onStopScan asks next
        presenter.startClear();
        await(() -> calls.contains("onStopClear"));
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        presenter.onDestroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
