/*
 * Lazily created singleton that init() fills with the activity and the listener. init() must run
 * before any callback, because every result method calls listener directly. MiGame's results
 * arrive through the SDKListener methods, which turn its codes into PeldaDex codes. They also keep
 * uToken as the current login that PeldaDexProxy reads, and a logout clears it. The meta-data
 * switches are read on each call through the stored activity.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.utils.ResourceHelper;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiGameVisitorID;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.utils.HttpUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The PeldaDex layer's state: the game's activity, config and listener, the tourist type and the
 * current login. As the SDKListener given to MiGamePlatform.init, it hands MiGame's results on to
 * the game's PeldaDexInitListener in PeldaDex codes.
 */
public class PeldaDexSDK implements SDKListener {
	private static PeldaDexSDK instance;

	private Activity context;
	private PeldaDexInitListener listener;
	private TouristType touristType = TouristType.DEFAULT;
	private UToken uToken;

	private PeldaDexSDK() {
	}

	public static PeldaDexSDK getInstance() {
		if (instance == null) {
			instance = new PeldaDexSDK();
		}
		return instance;
	}

	public void init(Activity activity, AppConfig config, PeldaDexInitListener listener) {
		this.context = activity;
		this.listener = listener;
		// Read first, so DeviceUtils readers see it once init has run.
		DeviceUtils.sAndroidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		MiGameVisitorID.init(activity);
		PeldaDexPay.getInstance().init();
		// The game showed its own privacy policy: MiGame's privacy dialog is skipped, as after an
		// accept (the preference SharedPreferencesUtil keeps, written before MiGameSdk.init reads it).
		if (config.isCustomPrivacyPolicyAccepted()) {
			// commit() writes synchronously before returning. When the policy is not accepted,
			// nothing is written, so a true stored earlier remains.
			activity.getSharedPreferences(SharedPreferencesUtil.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean("privacy_accept_state", true).commit();
		}
	}

	public Activity getContext() {
		return context;
	}

	/**
	 * Manifest meta-data PeldaDex_SINGLE_GAME: a single game keeps its server orders (PeldaDexPay).
	 */
	public boolean isSingleGame() {
		// Read on every call. Only the exact text "true" counts; a boolean meta-data value becomes
		// that text through SDKTools. A missing key or any other value gives false.
		return "true".equals(SDKTools.getMetaData(context, "PeldaDex_SINGLE_GAME"));
	}

	/**
	 * Manifest meta-data PeldaDex_GET_ORDER: every payment first gets its order from the server.
	 */
	public boolean isGetOrder() {
		return "true".equals(SDKTools.getMetaData(context, "PeldaDex_GET_ORDER"));
	}

	public long getAppID() {
		return MiGameSdk.getInstance().getAppId();
	}

	public void runOnMainThread(Runnable runnable) {
		MiGameSdk.getInstance().runOnMainThread(runnable);
	}

	public TouristType getTouristType() {
		return touristType;
	}

	public void setTouristType(TouristType touristType) {
		this.touristType = touristType;
	}

	/**
	 * The current login, or null.
	 */
	public UToken getUToken() {
		return uToken;
	}

	public boolean checkNetworkAvailableNotify(Activity activity) {
		if (HttpUtils.isNetworkAvailable(activity)) {
			return true;
		}
		// Shows a short toast with the network-error string and returns false so the caller can
		// stop; there is no retry.
		Toast.makeText(activity, ResourceHelper.getStringByIdentifier(activity, "R.string.peldadex_network_error"),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * A tourist login's result: 4 with the token when it succeeded, otherwise 5 (null included).
	 */
	public void onAuthResult(UToken token) {
		// A null token, or one whose isSuc() is false, reports 5 and leaves the previous uToken in
		// place; only a success replaces it.
		if (token != null && token.isSuc()) {
			uToken = token;
			listener.onLoginResult(4, token);
		} else {
			listener.onLoginResult(5, token);
		}
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
		listener.onFetchProductsResult(code, products);
	}

	@Override
	public void onInitResult(int code, String msg) {
		Log.d("PeldaDexSDK", "MiGame init result:" + code);
		// Only 51810 maps to 1. Every other MiGame code, including unknown ones, is reported as 2,
		// and msg passes through unchanged.
		listener.onInitResult(code == 51810 ? 1 : 2, msg);
	}

	/**
	 * MiGame reports a login on the thread that finished it, so it is posted to the main thread.
	 */
	@Override
	public void onLoginResult(final int code, final MiGameUser user) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Example: 51001 with a user sets uToken, using the user id as text for both ids,
				// and reports 4. 51001 with a null user falls through to 5. 51003 reports 43 with
				// no token. Both failure paths keep the old uToken.
				if (code == 51001 && user != null) {
					uToken = new UToken(user, String.valueOf(user.getUserId()));
					listener.onLoginResult(4, uToken);
				} else if (code == 51003) {
					listener.onLoginResult(43, null);
				} else {
					listener.onLoginResult(5, null);
				}
			}
		});
	}

	@Override
	public void onLogoutResult(int code, String msg) {
		// Cleared before the listener runs, so getUToken is already null inside onLogout whatever
		// the code.
		uToken = null;
		listener.onLogout(code, msg);
	}

	/**
	 * A paid order of a single game leaves the order store.
	 */
	@Override
	public void onPayResult(int res, int code, String msg) {
		PayParams params = PeldaDexPay.getInstance().getCurrPayParams();
		// The order is removed only when all three hold. Other results keep it for
		// PeldaDexPay.checkFailedOrders, and the listener is told res in every case.
		if (res == 52001 && params != null && isSingleGame()) {
			PeldaDexPay.getInstance().removeOrder(params.getOrderID());
		}
		listener.onPayResult(res, msg);
	}

	@Override
	public void onQueryProductsResult(int code, Map<String, MiGameProduct> result) {
		// A null MiGame map reaches the listener as null. Otherwise each id becomes a product
		// holding only that id, with price 0 and empty strings.
		Map<String, PeldaDexProduct> products = null;
		if (result != null) {
			products = new HashMap<String, PeldaDexProduct>();
			for (String id : result.keySet()) {
				products.put(id, PeldaDexProduct.fromJson(new JSONObject(Collections.singletonMap("productId", id))));
			}
		}
		listener.onFetchProductsResult(code, products);
	}

	@Override
	public void onShareResult(int code, String msg) {
		listener.onShareResult(code, msg);
	}

	@Override
	public void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback callback) {
		// MiGame never reports it: the tourist comes from the PeldaDex server.
	}

	/**
	 * A linked tourist keeps the game's user id (cpUserId), which answers the link.
	 */
	@Override
	public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
		// Any code but 50001 is reported as it is, with no token, and leaves uToken unchanged.
		if (code != 50001) {
			listener.onTouristBindResult(code, null);
			return;
		}
		String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
		// The link is answered first; then uToken is replaced and 31001 is reported with it.
		callback.onVisitorLinkFinished(true, cpUserId);
		uToken = new UToken(user, cpUserId);
		listener.onTouristBindResult(31001, uToken);
	}
}
