package com.talrobex.privacy.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickCheckTest {

    @Test
    public void refusesClicksWithinTheIntervalOfTheLastAllowedOne() {
        DoubleClickCheck check = new DoubleClickCheck(800);
        assertTrue(check.isClickAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertFalse(check.isClickAllowed());
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(check.isClickAllowed());
        assertFalse(check.isClickAllowed());
    }
}
