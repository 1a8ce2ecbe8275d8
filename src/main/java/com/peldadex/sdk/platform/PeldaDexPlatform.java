/*
 * Serves as the game's singleton entry point and forwards each call to one of three places. init
 * first sets up PeldaDexSDK with the config and listener, then queues MiGamePlatform's init, which
 * receives the PeldaDexSDK instance. Login, logout and the user centre go to MiGamePlatform;
 * tourist logins go to TouristUtil; the tourist bind goes through ResultProxyActivity.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.AppConfig;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ResultProxyActivity;
import com.peldadex.sdk.utils.tourist.TouristUtil;
import com.xiaomi.mgp.sdk.MiGamePlatform;

/**
 * The game's entry to the SDK: PeldaDex state and tourist logins here, accounts and screens
 * through MiGamePlatform.
 */
public class PeldaDexPlatform {
	private static PeldaDexPlatform instance;

	private PeldaDexPlatform() {
	}

	public static PeldaDexPlatform getInstance() {
		if (instance == null) {
			instance = new PeldaDexPlatform();
		}
		return instance;
	}

	/**
	 * MiGame's init builds the privacy dialog, so it runs on the UI thread.
	 */
	public void init(final Activity activity, AppConfig config, PeldaDexInitListener listener) {
		// Runs before the MiGame init is queued, so MiGame's init starts only after this call has
		// returned.
		PeldaDexSDK.getInstance().init(activity, config, listener);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiGamePlatform.getInstance().init(activity, PeldaDexSDK.getInstance());
			}
		});
	}

	public void login(Activity activity) {
		MiGamePlatform.getInstance().login(activity);
	}

	/**
	 * A logout the player asked for: code 51011.
	 */
	public void logout() {
		MiGamePlatform.getInstance().logout(51011, "logout");
	}

	public void openUserCenter() {
		// Takes no activity; the context passed on is the one PeldaDexSDK holds.
		MiGamePlatform.getInstance().openUserCenter(PeldaDexSDK.getInstance().getContext());
	}

	public void touristLogin(Activity activity) {
		TouristUtil.getInstance().touristLogin(activity);
	}

	public void touristLoginForDevice(Activity activity) {
		TouristUtil.getInstance().touristLoginForDevice(activity);
	}

	/**
	 * The account-bind screen runs from ResultProxyActivity, which hands its result to MiGame.
	 */
	public void bindTouristLogin(Activity activity, String userId) {
		Intent intent = new Intent(activity, ResultProxyActivity.class);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);
	}

	public void exitSDK(final PeldaDexExitListener listener) {
		// The listener is called from the Runnable given to runOnMainThread, not directly inside
		// exitSDK.
		PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				listener.onGameExit();
			}
		});
	}

	public void gameBehavior(String objectName, String actionName, String scope, String source, String value) {
		// Only writes the five values to the log; nothing is sent anywhere.
		Log.d("PeldaDexSDK", "game behavior:" + objectName + "," + actionName + "," + scope + "," + source + "," + value);
	}
}
