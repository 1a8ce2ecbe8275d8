/*
 * Builds each URL fresh from the current base on every call, so a base changed later is picked up.
 */
package com.peldadex.sdk.constants;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * The PeldaDex server's URLs, on the SDK's server (SDK_SERVER_BASEURL or
 * MiGameSdk.setServerBaseUrl): base + "/peldadex/" + the name.
 */
public class PathConstants {
	private static PathConstants instance;

	public static PathConstants getInstance() {
		if (instance == null) {
			instance = new PathConstants();
		}
		return instance;
	}

	/**
	 * Example: a base B and the name "getOrder" give B + "/peldadex/getOrder".
	 */
	private String url(String name) {
		return MiGameSdk.getInstance().getServerBaseUrl() + "/peldadex/" + name;
	}

	public String getProductList() {
		return url("productList");
	}

	public String getOrder() {
		return url("getOrder");
	}

	public String touristCheck() {
		return url("touristCheck");
	}

	public String touristLogin() {
		return url("touristLogin");
	}
}
