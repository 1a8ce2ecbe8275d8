/*
 * Fetches product definitions from a remote product-list endpoint and hands them to a caller's
 * callback as a map keyed by product id. fetchProducts stores the callback and runs
 * loadProductList on the SDK thread pool. loadProductList joins the requested ids, makes the HTTP
 * request and parses the JSON reply. Every outcome, whether success or any failure, ends in
 * setResult, which posts the map or null to the main thread together with a result code. The
 * single instance's callback field is read only when that result is delivered.
 */
package com.peldadex.sdk.utils.product;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XMProductHelper {
	private static final String TAG = "XMProductHelper";
	private static XMProductHelper sInstance;
	private OnFetchProductCallback mCallback;
	private XMProductHelper() {
		if (PeldaDexSDK.getInstance().getContext() == null){
		}
	}
	
	public static XMProductHelper getInstance() {
		if (sInstance == null) {
			synchronized (XMProductHelper.class) {
				if (sInstance == null) {
					sInstance = new XMProductHelper();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Joins the ids with commas, for example ["a", "b"] becomes "a,b": a comma follows each id and
	 * the last one is then removed. A null or empty list yields an empty string.
	 */
	private String getStringList(List<String> productList) {
		try {
			if (productList != null && productList.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String productId : productList) {
					sb.append(productId);
					sb.append(",");
				}
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 1);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private void loadProductList(List<String> productList) {
		String productIdString = getStringList(productList);
		Log.i(TAG, "getStringList:" + productIdString);
		try {
			String productListUrl = PathConstants.getInstance().getProductList();
			StringBuffer requestUrl = new StringBuffer();
			requestUrl.append(productListUrl + "?");
			requestUrl.append("appID=" + PeldaDexSDK.getInstance().getAppID());
			// With no ids, the productIds parameter is left out of the request entirely.
			if (!TextUtils.isEmpty(productIdString)) {
				requestUrl.append("&productIds=" + productIdString);
			}
			Connection conn = new Connection(requestUrl.toString());
			Log.i(TAG, "loadProductList request url: " + requestUrl.toString());
			RequestResult res = conn.execute();
			// A missing result or a status other than OK ends the attempt with a null result.
			if (res == null || res.getStatus() != NetworkSuccessStatus.OK) {
				setResult(null);
				return;
			}
			String content = res.getContent();
			JSONObject json = new JSONObject(content);
			int state = json.optInt("state");
			if (state != 1) {
				Log.i(TAG, "loadProductList error: state != 1");
				setResult(null);
				return;
			}
			JSONObject data = json.optJSONObject("data");
			if (data == null || data.length() <= 0) {
				Log.i(TAG, "loadProductList error: data is null");
				setResult(null);
				return;
			}
			JSONArray array = data.optJSONArray("list");
			if (array == null) {
				Log.i(TAG, "loadProductList error: pro list is null");
				setResult(null);
				return;
			}
			int len = array.length();
			Map<String, PeldaDexProduct> productsMap = new HashMap<String, PeldaDexProduct>(len);
			for (int i = 0; i < len; i++) {
				JSONObject proJson = array.optJSONObject(i);
				PeldaDexProduct product = PeldaDexProduct.fromJson(proJson);
				// Entries that share a product id collapse to one key, and the later entry
				// replaces the earlier one.
				productsMap.put(product.getProductId(), product);
			}
			setResult(productsMap);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(null);
		}
	}
	
	private void setResult(final Map<String, PeldaDexProduct> productsMap) {
		// A non-null map, even an empty one, gives 52011; null gives 520012.
		final int finalResultCode = productsMap != null ? 52011 : 520012;
		PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.fetchProductResult(finalResultCode, productsMap);
				}
			}
		});
	}
	
	public void fetchProducts(final List<String> productList, OnFetchProductCallback callback) {
		this.mCallback = callback;
		// The network request runs off the calling thread, and the result comes back later through
		// setResult on the main thread.
		PeldaDexUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					loadProductList(productList);
				} catch (Exception e) {
					e.printStackTrace();
					setResult(null);
				}
			}
		});
	}
}
