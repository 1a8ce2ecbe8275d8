/*
 * Lazily created singleton that asks XMProductHelper for the given ids. It passes the result code
 * and map unchanged to PeldaDexSDK.onFetchProductsResult, which forwards them to the game's
 * listener.
 */
package com.peldadex.sdk.additional;

import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.product.OnFetchProductCallback;
import com.peldadex.sdk.utils.product.XMProductHelper;

import java.util.List;
import java.util.Map;

/**
 * Products from the PeldaDex server's product list, reported to the game's onFetchProductsResult.
 */
public class GameProductUitl {
	private static GameProductUitl instance;

	private GameProductUitl() {
	}

	public static GameProductUitl getInstance() {
		if (instance == null) {
			instance = new GameProductUitl();
		}
		return instance;
	}

	public void load(List<String> productIDs) {
		XMProductHelper.getInstance().fetchProducts(productIDs, new OnFetchProductCallback() {
			@Override
			public void fetchProductResult(int resultCode, Map<String, PeldaDexProduct> products) {
				PeldaDexSDK.getInstance().onFetchProductsResult(resultCode, products);
			}
		});
	}
}
