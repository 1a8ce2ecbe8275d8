/*
 * Product record that can only be read, built through fromJson. The opt getters turn absent keys
 * into empty strings and a price of 0 instead of exceptions.
 */
package com.peldadex.sdk;

import org.json.JSONObject;

/**
 * One product of the game's catalogue (the server's product list). price is in fen.
 */
public class PeldaDexProduct {
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	private String currency;

	/**
	 * Example: {"productId":"p1","price":600} gives id "p1", price 600 and an empty name,
	 * description and currency. PeldaDexSDK builds products that carry only productId this way.
	 */
	public static PeldaDexProduct fromJson(JSONObject json) {
		PeldaDexProduct product = new PeldaDexProduct();
		product.productId = json.optString("productId");
		product.productName = json.optString("productName");
		product.productDesc = json.optString("productDesc");
		product.price = json.optInt("price");
		product.currency = json.optString("currency");
		return product;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public int getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}
}
