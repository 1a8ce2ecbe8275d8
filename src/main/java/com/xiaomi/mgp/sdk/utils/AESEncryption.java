/*
 * Wraps javax.crypto for the two AES modes the SDK uses; each call builds a new Cipher, so the
 * methods share no state.
 */
package com.xiaomi.mgp.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with 16-byte keys. Encrypt/Decrypt: AES/ECB/PKCS5Padding (the token file).
 * Encrypt_CBC/Decrypt_CBC: AES/CBC/PKCS5Padding with the key bytes as IV (the wire data).
 */
public class AESEncryption {

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of data give 32 bytes out, and 16 bytes
     * give 32 as well.
     */
    public static byte[] Encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] Decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] Encrypt_CBC(String data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key doubles as the IV, and an AES IV must be 16 bytes, so only 16-byte keys work
        // here.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data.getBytes("UTF-8"));
    }

    public static byte[] Decrypt_CBC(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }
}
