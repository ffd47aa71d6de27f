package com.talrobex.privacy.ads.provider.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdEngineRegistryTest {

    @Test
    public void initEnginesReportsEachEngineReadyOnce() throws InterruptedException {
        List<String> ready = new ArrayList<>();
        AdEngineRegistry registry = new AdEngineRegistry()
                .addEngine(new MaxAdEngine())
                .addEngine(new TradPlusAdEngine())
                .setCallback(engine -> ready.add(engine.getChannelId()));
        registry.initEngines(RuntimeEnvironment.getApplication());
        assertFalse(registry.needsInit("1009"));

        // TradPlus starts on a worker thread; its ready answer then comes through the main looper.
        for (int i = 0; i < 1000 && ready.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(registry.allLoaded());
        assertTrue(registry.isLoaded("1011"));
        assertEquals(2, ready.size());

        // A second init starts nothing again.
        registry.initEngines(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ready.size());
    }
}
