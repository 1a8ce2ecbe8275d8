/*
 * Contract of a pay plugin: isSupportMethod tells the caller which of the other methods to use.
 */
package com.peldadex.sdk.protocol;

import com.peldadex.sdk.PayParams;

import java.util.List;

/**
 * A pay plugin of PeldaDexPay.
 */
public interface IPay {
	boolean isSupportMethod(String methodName);

	void pay(PayParams data);

	void payCustom(PayParams data, String cmd);

	void fetchProducts(List<String> productIDs);
}
