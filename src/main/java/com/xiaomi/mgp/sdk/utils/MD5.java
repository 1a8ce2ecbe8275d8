/*
 * Lower-case hex MD5 digests for request signing and key derivation.
 */
package com.xiaomi.mgp.sdk.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * The 32 hex chars of the MD5 digest.
     */
    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so each byte becomes exactly two digits: 10
                // becomes 0a and -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The middle 16 hex chars of the MD5 digest; used as a 16-byte AES key.
     */
    public static String getMD5_16(byte[] data) {
        // Chars 8 to 23 are digest bytes 4 to 11.
        return getMD5(data).substring(8, 24);
    }
}
