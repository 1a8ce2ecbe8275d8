package com.peldadex.sdk;

import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;

/**
 * The SDK's shared thread pool (getThreadPool) and helpers, those of SdkUtils.
 */
public class PeldaDexUtils extends SdkUtils {
}
