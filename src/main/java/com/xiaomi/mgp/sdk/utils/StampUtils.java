/*
 * Builds request stamps from the clock and one shared SecureRandom.
 */
package com.xiaomi.mgp.sdk.utils;

import java.security.SecureRandom;

/**
 * The timestamp and nonce that requests carry.
 */
public class StampUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The current time in milliseconds.
     */
    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A one-time value for a request to url: the url's hash, the time and a random part.
     */
    public static String randstamp(String url) {
        // The parts are joined with no separator, so the length varies. A null url hashes as the
        // text null, and the mask keeps the random part non-negative.
        return Integer.toHexString(String.valueOf(url).hashCode())
                + Long.toHexString(System.currentTimeMillis())
                + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }
}
