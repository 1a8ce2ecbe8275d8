/*
 * Builds a GET URL from the current login and a PayParams, runs it through Connection and parses
 * the reply into a UOrder. The caller waits for the whole round trip.
 */
package com.peldadex.sdk;

import android.util.Log;

import com.peldadex.sdk.bean.UOrder;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The PeldaDex server's calls that block the calling thread.
 */
public class PeldaDexProxy {

	/**
	 * The server order for a payment of the current login; null when the request fails.
	 */
	public static UOrder getOrder(PayParams params) {
		// Without a login, the userID and token parameters are left out of the URL rather than
		// sent empty.
		UToken token = PeldaDexSDK.getInstance().getUToken();
		try {
			StringBuilder url = new StringBuilder(PathConstants.getInstance().getOrder());
			url.append("?appID=").append(PeldaDexSDK.getInstance().getAppID());
			append(url, "userID", token == null ? null : token.getUserID());
			append(url, "token", token == null ? null : token.getToken());
			append(url, "productId", params.getProductId());
			append(url, "productName", params.getProductName());
			append(url, "productDesc", params.getProductDesc());
			append(url, "price", String.valueOf(params.getPrice()));
			append(url, "buyNum", String.valueOf(params.getBuyNum()));
			append(url, "coinNum", String.valueOf(params.getCoinNum()));
			append(url, "currencyType", params.getCurrencyType());
			append(url, "serverId", params.getServerId());
			append(url, "serverName", params.getServerName());
			append(url, "roleId", params.getRoleId());
			append(url, "roleName", params.getRoleName());
			append(url, "roleLevel", params.getRoleLevel());
			append(url, "vip", params.getVip());
			append(url, "extension", params.getExtension());
			append(url, "gameOrderId", params.getGameOrderId());
			RequestResult res = new Connection(url.toString()).execute();
			// A non-OK status returns null without reading the body. A body that isn't JSON throws
			// and also ends as null in the catch, so null is the one failure signal.
			if (res.getStatus() != NetworkSuccessStatus.OK) {
				return null;
			}
			// A parsed UOrder can still carry a state other than 1, such as 9, so its state has to
			// be read.
			return new UOrder(new JSONObject(res.getContent()));
		} catch (Exception e) {
			Log.e("PeldaDexSDK", "get order failed", e);
			return null;
		}
	}

	/**
	 * Appends "&key=value" with the value URL-encoded as UTF-8, and skips null values. Example:
	 * productName "Gem Pack" adds "&productName=Gem+Pack". appID is written first with "?", so
	 * every later parameter can start with "&".
	 */
	private static void append(StringBuilder url, String key, String value) throws Exception {
		if (value != null) {
			url.append('&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
	}
}
