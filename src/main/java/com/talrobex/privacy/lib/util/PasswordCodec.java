package com.talrobex.privacy.lib.util;

import com.talrobex.privacy.lib.core.ui.view.pattern.LockPatternView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 密码编码：输入的数字或图案点序列编码成SHA-1摘要后再保存和比较，不保存明文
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
            sb.append(n);
        }
        return digest(sb.toString());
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
