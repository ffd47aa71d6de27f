package com.talrobex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server payload encoding (two encrypt layers, as ApiClient sends it) and the request token. */
@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    @Test
    public void twoLayersComeOffInTurn() {
        String json = "{\"modules\":{\"config\":{\"lang\":\"中文\"}},\"t\":1}";
        String payload = EncryptUtils.encrypt(EncryptUtils.encrypt(json));
        assertFalse(payload.contains("modules"));
        assertTrue(payload.matches("[A-Za-z0-9_=-]+"));
        assertEquals(json, EncryptUtils.decrypt(EncryptUtils.decrypt(payload)));
    }

    @Test
    public void digestIsStableHexAndFollowsThePayload() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", EncryptUtils.digest("hello"));
        assertEquals(EncryptUtils.digest("a"), EncryptUtils.digest("a"));
        assertNotEquals(EncryptUtils.digest("a"), EncryptUtils.digest("b"));
    }
}
