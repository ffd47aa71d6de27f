package com.talrobex.privacy.util.stats;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private static final String ALGORITHM = "DES";

    /**
     * 解密
     *
     * @param src 十六进制字符串
     * @param key 解密密钥
     * @throws Exception
     */
    public static String decryptHex(String src, String key) throws Exception {
        byte[] buf = hexToBytes(src.getBytes());
        byte[] bt = decryptBytes(buf, key.getBytes());
        return new String(bt);
    }

    /**
     * 加密后将结果转为十六进制字符串
     *
     * @param src 要加密的内容
     * @param key 加密密钥
     * @return 返回十六进制的字符串
     * @throws Exception
     */
    public static final String encryptHex(String src, String key) throws Exception {
        return bytesToHex(encryptBytes(src.getBytes(), key.getBytes()));
    }

    /**
     * 解密DES加密后的byte[]
     *
     * @param src_byte_arr src_byte_arr
     * @param key          解密的key
     * @return 解密后的byte[]
     * @throws Exception
     */
    private static byte[] decryptBytes(byte[] src_byte_arr, byte[] key) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂,然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretkey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, secretkey, sr);
        // 正式执行解密操作
        return cipher.doFinal(src_byte_arr);
    }

    /**
     * 加密DES加密后的byte[]
     *
     * @param src_byte_arr src_byte_arr
     * @param key          加密的key
     * @return 加密后的byte[]
     * @throws Exception
     */
    private static byte[] encryptBytes(byte[] src_byte_arr, byte[] key) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密钥工厂,然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey secretkey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, secretkey, sr);
        // 现在，获取数据并加密
        return cipher.doFinal(src_byte_arr);
    }

    /**
     * 将byte[]转为16进制字符串
     *
     * @param bytes 二进制byte[]
     * @return 16进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        // 一个byte为8位.
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexstr = Integer.toHexString(bytes[i] & 0xFF);
            if (hexstr.length() == 1) {
                // 位数不足.需要补0.如"6"位数不足需要补0为"06"
                hexstr = "0" + hexstr;
            }
            result += hexstr;
        }
        return result.toUpperCase();
    }

    /**
     * 16进制数组转为二进制的数组
     *
     * @param hex_bytes 16进制字符的byte数组
     * @return byte数组
     * @throws IllegalArgumentException 长度不是偶数时抛出
     */
    private static byte[] hexToBytes(byte[] hex_bytes) {
        if (hex_bytes.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] src_bytes = new byte[hex_bytes.length / 2];
        for (int n = 0; n < hex_bytes.length; n += 2) {
            String item = new String(hex_bytes, n, 2);
            src_bytes[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return src_bytes;
    }

}
