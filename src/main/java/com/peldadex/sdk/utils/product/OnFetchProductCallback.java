/*
 * Single callback for a product lookup; check the code before reading the map, which is null on
 * failure.
 */
package com.peldadex.sdk.utils.product;

import com.peldadex.sdk.PeldaDexProduct;

import java.util.Map;

/**
 * 52011 with the products by id, or 520012 with null.
 */
public interface OnFetchProductCallback {
	void fetchProductResult(int resultCode, Map<String, PeldaDexProduct> products);
}
