/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hex characters.
 */
package com.pelronor.hybird.module.wx;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: MD5 摘要（微信支付签名用）
 */
public class MD5 {

    /**
     * 数据的 MD5 摘要，32 位小写十六进制；没有 MD5 算法时为 null
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                // Masking with 0xff maps the signed byte to 0..255, so %02x always prints two
                // digits: byte -1 becomes 255 and prints "ff", and 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers get null instead of an exception and must check for it.
            return null;
        }
    }
}
