/*
 * Logs msg at debug level under tag, printing null for a null msg.
 */
package com.xiaomi.mgp.sdk.utils.net;

import android.util.Log;

public class LogUtil {

    public static void printJson(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
