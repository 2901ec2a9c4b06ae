/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 without line breaks. The bytes of secretKey serve as both the key and the
 * IV, so they must come to exactly 16 bytes; any other length makes init fail.
 */
package com.pelronor.hybird.md.engine.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SafeAESTool {
    private final static String ALGORITHM = "AES";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    @SuppressLint("TrulyRandom")
    public static String encrypt(String secretKey,String plainText) {
        // Failures of any kind are printed and reported as a null return rather than thrown.
        String ret = null;
        try {
            SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivps = new IvParameterSpec(secretKey.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivps);
            // Both directions convert between String and bytes with the platform default charset,
            // so encrypt and decrypt must run with the same default.
            byte[] result = cipher.doFinal(plainText.getBytes());
            ret = Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static String decrypt(String secretKey, String encrypted) {
        // The key spec is built outside the try, so a null secretKey throws here instead of
        // returning null.
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), ALGORITHM);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivps = new IvParameterSpec(secretKey.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivps);
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            encrypted = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // The parameter encrypted is reused as the output; on failure it is set to null, so a
            // wrong key or corrupt input returns null.
            encrypted = null;
        }
        return encrypted;
    }

}
