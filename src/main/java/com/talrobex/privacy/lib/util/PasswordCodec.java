package com.talrobex.privacy.lib.util;

import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 密码编码：数字密码保存为以"-"连接的数字（如1-3-7-9，拨号#1379时去掉"-"比较），图案点序列编码成SHA-1摘要
 */
public class PasswordCodec {

    public static String encode(List<Integer> numbers) {
        return encodeNumbers(numbers);
    }

    public static String encodeNumbers(List<Integer> numbers) {
        if (numbers == null || numbers.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer n : numbers) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(n);
        }
        return sb.toString();
    }

    public static String encodePattern(List<LockPatternView.PatternCell> cells) {
        if (cells == null || cells.isEmpty()) {
            return "";
        }
        byte[] bytes = new byte[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            bytes[i] = (byte) cells.get(i).getIndex();
        }
        return digest(new String(bytes, StandardCharsets.ISO_8859_1));
    }

    private static String digest(String input) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.ISO_8859_1));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
