/*
 * Chooses which id TouristLoginTask sends; name() goes out as the type parameter.
 */
package com.peldadex.sdk.utils.tourist;

/**
 * DEFAULT: a tourist per install (the SDK's union id); DEVICE: a tourist per device (Android id).
 */
public enum TouristType {
	DEFAULT,
	DEVICE
}
