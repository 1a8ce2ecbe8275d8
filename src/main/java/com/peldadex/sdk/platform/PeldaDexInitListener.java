/*
 * Collects every result the SDK returns to the game. Most methods pair an int result code with a
 * payload: a message, a UToken for logins and tourist binds, a PeldaDexOrder for payments, a
 * product map keyed by product id, or a UPurchase. onSwitchAccount, onDestroy, onFirstTouristLogin
 * and onCustomInitResult carry no code.
 */
package com.peldadex.sdk.platform;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.bean.UPurchase;
import com.peldadex.sdk.bean.UToken;

import java.util.Map;

/**
 * The game's result listener, given to PeldaDexPlatform.init. Codes: init 1 ok, 2 privacy
 * declined; login 4 ok, 5 failed, 43 cancelled; tourist bind 31001 ok; products 52011 ok,
 * 520012 failed.
 */
public interface PeldaDexInitListener {
	void onInitResult(int resultCode, String msg);

	void onLoginResult(int resultCode, UToken uToken);

	void onPayResult(int resultCode, String msg);

	void onSwitchAccount(UToken uToken);

	void onDestroy();

	void onPrivacyResult(int code, String msg);

	void onSinglePayResult(int resultCode, PeldaDexOrder order);

	void onResult(int resultCode, String msg);

	void onShareResult(int resultCode, String msg);

	void onFetchProductsResult(int resultCode, Map<String, PeldaDexProduct> products);

	void onLogout(int resultCode, String msg);

	void onTouristBindResult(int resultCode, UToken uToken);

	void onRechargeResult(int resultCode, PeldaDexOrder order);

	void onFirstTouristLogin();

	void onCustomInitResult(String result);

	void onPurchaseResult(int resultCode, String msg, UPurchase uPurchase);
}
