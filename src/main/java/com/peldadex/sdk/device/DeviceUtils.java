/*
 * Global holder, written in PeldaDexSDK.init and read statically.
 */
package com.peldadex.sdk.device;

/**
 * The device's Android id, set by PeldaDexSDK.init; empty when the device gives none.
 */
public class DeviceUtils {
	public static String sAndroidId;
}
