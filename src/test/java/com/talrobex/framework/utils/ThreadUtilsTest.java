package com.talrobex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Work handed to the background pool comes back on the main thread; removed tasks never run. */
@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void backgroundWorkHandsResultToMain() throws Exception {
        List<String> seen = new ArrayList<>();
        CountDownLatch posted = new CountDownLatch(1);
        ThreadUtils.runInBackground(() -> {
            seen.add(ThreadUtils.isMainThread() ? "bg-on-main" : "bg");
            ThreadUtils.runOnMainThread(() -> seen.add(ThreadUtils.isMainThread() ? "main" : "main-off-main"));
            posted.countDown();
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("bg", "main"), seen);
    }

    @Test
    public void removedDelayedTaskDoesNotRun() {
        boolean[] ran = {false, false};
        Runnable timeout = () -> ran[0] = true;
        ThreadUtils.postDelayed(timeout, 1000L);
        ThreadUtils.postDelayed(() -> ran[1] = true, 1000L);
        ThreadUtils.removeCallbacks(timeout);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(ran[0]);
        assertTrue(ran[1]);
    }

    @Test
    public void singleThreadRunsInOrder() throws Exception {
        List<Integer> order = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 5; i++) {
            int n = i;
            ThreadUtils.runInSingleThread(() -> order.add(n));
        }
        ThreadUtils.runInSingleThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3, 4), order);
    }
}
