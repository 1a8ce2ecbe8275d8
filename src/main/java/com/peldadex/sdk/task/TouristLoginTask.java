/*
 * Runs the tourist login off the main thread. doInBackground picks the id by TouristType, builds a
 * GET URL with the app id, the type name and the encoded id, and parses the response body into a
 * UToken. onPostExecute passes that token, or null, to the listener.
 */
package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.plugins.login.MiGameVisitorID;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Logs a tourist in on the PeldaDex server: a device tourist by its Android id, otherwise by the
 * install's union id. The listener gets the token on the main thread, or null when the request
 * fails.
 */
public class TouristLoginTask extends AsyncTask<Void, Void, UToken> {

	public interface OnLoginFinishedListener {
		void onResult(UToken uToken);
	}

	private TouristType type;
	private OnLoginFinishedListener listener;

	public TouristLoginTask(TouristType type, OnLoginFinishedListener listener) {
		this.type = type;
		this.listener = listener;
	}

	@Override
	protected UToken doInBackground(Void... voids) {
		try {
			// For DEFAULT the id comes from MiGameVisitorID. Any exception here, as anywhere in
			// the block, ends in null.
			String deviceId = type == TouristType.DEVICE ? DeviceUtils.sAndroidId : MiGameVisitorID.getInstance().getID();
			String url = PathConstants.getInstance().touristLogin() + "?appID=" + PeldaDexSDK.getInstance().getAppID()
					+ "&type=" + type.name() + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");
			RequestResult res = new Connection(url).execute();
			// A non-OK result carries no content, so null is returned before any parsing.
			if (res.getStatus() != NetworkSuccessStatus.OK) {
				return null;
			}
			// A body that is not valid JSON throws here and is caught below, which again gives
			// null.
			return new UToken(new JSONObject(res.getContent()));
		} catch (Exception e) {
			Log.e("PeldaDexSDK", "tourist login failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(UToken uToken) {
		// Runs on the main thread; the listener must handle a null token.
		listener.onResult(uToken);
	}
}
