/*
 * Computes the MD5 digest of a file's contents and returns it as a lowercase hexadecimal string.
 * One MessageDigest is shared by all calls, so md5 is synchronized and resets the digest when it
 * finishes. toHex and appendHexByte turn the 16 digest bytes into 32 characters.
 */
package com.video.cap.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    protected static char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the shared digest 1 KB at a time; the reset in finally keeps a failed read from
     * leaving state behind for the next call.
     */
    public static synchronized String md5(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
            return toHex(digest.digest());
        } finally {
            inputStream.close();
            digest.reset();
        }
    }

    private static String toHex(byte bytes[]) {
        return toHex(bytes, 0, bytes.length);
    }

    /**
     * convert the serial byte to the byte array of the hex
     * string.
     */
    private static String toHex(byte bytes[], int start, int len) {
        StringBuffer stringBuffer = new StringBuffer(2 * len);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexByte(byte aByte, StringBuffer stringBuffer) {
        // The mask removes sign extension before the shift: byte 0xA7 (-89) gives 0xA0 >> 4 = 10
        // and 7, so the characters a and 7.
        char first = HEX_DIGITS[(aByte & 0xF0) >> 4];
        char second = HEX_DIGITS[aByte & 0x0F];
        stringBuffer.append(first);
        stringBuffer.append(second);
    }

}
