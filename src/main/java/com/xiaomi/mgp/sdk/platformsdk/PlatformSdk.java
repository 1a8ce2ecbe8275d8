/*
 * Lazy singleton whose getContext returns the application held by MiGameSdk, read anew on each
 * call.
 */
package com.xiaomi.mgp.sdk.platformsdk;

import android.content.Context;

import com.xiaomi.mgp.sdk.MiGameSdk;

public class PlatformSdk {

    private static PlatformSdk mInstance;

    public static PlatformSdk getInstance() {
        if (mInstance == null) {
            mInstance = new PlatformSdk();
        }
        return mInstance;
    }

    public Context getContext() {
        return MiGameSdk.getInstance().getApplication();
    }
}
