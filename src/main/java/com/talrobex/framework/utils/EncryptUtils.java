package com.talrobex.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Payload encoding of the app's server API: one {@link #encrypt} layer XORs the UTF-8 bytes with
 * the shared key and writes them as URL-safe Base64; {@link #decrypt} removes one layer.
 * {@link #digest} is the lowercase hex MD5 the request token is built from.
 */
public class EncryptUtils {

    private static final byte[] KEY = "talrobex-privacy-space".getBytes(StandardCharsets.UTF_8);

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
    }

    public static String decrypt(String encoded) {
        return new String(xor(Base64.decode(encoded, FLAGS)), StandardCharsets.UTF_8);
    }

    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
