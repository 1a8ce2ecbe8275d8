/*
 * Encodes on one line with NO_WRAP; decodes with DEFAULT, which also accepts line breaks and
 * throws IllegalArgumentException on invalid input.
 */
package com.xiaomi.mgp.sdk.utils;

/**
 * Base64 of the wire data, over android.util.Base64 (no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode2Bytes(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
