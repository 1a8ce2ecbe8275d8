/*
 * Game areas that AppConfig carries; CN is the only choice and the Builder's default.
 */
package com.peldadex.sdk;

/**
 * The game's area. UnityCallMethod.InitMiSDK takes the constant's exact name.
 */
public enum PeldaDexArea {
	CN
}
