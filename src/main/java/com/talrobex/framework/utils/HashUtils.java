package com.talrobex.framework.utils;

/**
 * Stable file-name-safe hash of a string (its MD5 in hex).
 */
public class HashUtils {

    public static String hash(String text) {
        return Md5Util.md5(text);
    }
}
