/*
 * Hook through which a stored pay order is retried by a game-specific plugin.
 */
package com.peldadex.sdk;

/**
 * A pay plugin of a single game implements this: PeldaDexPay.checkFailedOrders hands it each stored
 * order again.
 */
public interface IAdditionalPay {
	void checkFailedOrder(PayParams params);
}
