/*
 * Lazily created singleton that runs the tourist server calls off the calling thread.
 * checkTouristLogin makes a blocking Connection on the shared pool and posts its boolean back
 * through PeldaDexSDK.runOnMainThread. touristLogin starts a TouristLoginTask on the AsyncTask
 * pool, using the tourist type that PeldaDexSDK holds.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.os.AsyncTask;

import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.task.TouristLoginTask;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import org.json.JSONObject;

/**
 * The PeldaDex server's tourist calls; the listeners run on the main thread.
 */
public class PeldaDexLoginController {
	private static PeldaDexLoginController instance;

	private PeldaDexLoginController() {
	}

	public static PeldaDexLoginController getInstance() {
		if (instance == null) {
			instance = new PeldaDexLoginController();
		}
		return instance;
	}

	/**
	 * Whether the game allows tourists; a failed request counts as no.
	 */
	public void checkTouristLogin(final CanTouristLoginListener listener) {
		PeldaDexUtils.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				boolean allowed = false;
				try {
					RequestResult res = new Connection(PathConstants.getInstance().touristCheck()
							+ "?appID=" + PeldaDexSDK.getInstance().getAppID()).execute();
					if (res.getStatus() == NetworkSuccessStatus.OK) {
						JSONObject json = new JSONObject(res.getContent());
						JSONObject data = json.optJSONObject("data");
						// All three conditions must hold: a reply
						// {"state":1,"data":{"allowed":true}} gives true. State 0, a missing data
						// object, a non-OK status or an unparsable body all leave it false.
						allowed = json.optInt("state") == 1 && data != null && data.optBoolean("allowed");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local because the anonymous Runnable can only capture final
				// variables.
				final boolean result = allowed;
				PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						listener.onTouristResult(result);
					}
				});
			}
		});
	}

	public void touristLogin(Activity activity, TouristLoginTask.OnLoginFinishedListener listener) {
		new TouristLoginTask(PeldaDexSDK.getInstance().getTouristType(), listener)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
