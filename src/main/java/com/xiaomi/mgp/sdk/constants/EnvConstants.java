/*
 * Exposes the build's debug flag and base server address from BuildConfig as compile-time
 * constants.
 */
package com.xiaomi.mgp.sdk.constants;

import com.xiaomi.mgp.sdk.BuildConfig;

/**
 * Build environment: in a debug build MiGameSdk.init takes the server from HOST_SDK_BASE.
 */
public class EnvConstants {
    public static final boolean IS_DEBUG = BuildConfig.DEBUG;
    public static final String HOST_SDK_BASE = BuildConfig.HTTP_BASE;
}
