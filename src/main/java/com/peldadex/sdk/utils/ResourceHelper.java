package com.peldadex.sdk.utils;

/**
 * Resource lookups by name ("R.string.x"), those of the MiGame layer.
 */
public class ResourceHelper extends com.xiaomi.mgp.sdk.utils.ResourceHelper {
}
