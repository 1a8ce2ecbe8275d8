/*
 * Extra contract for a pay plugin that can look up owned purchases.
 */
package com.peldadex.sdk.protocol;

public interface IPay2 {
	void ownedPurchases();
}
