/*
 * Reads the fetchConfigs JSON into typed fields that the rest of the SDK reads: bind-tip
 * intervals, dialog texts, login channels, server time and two switches. parseData builds both
 * collections before touching any field, so a malformed touristBindTip or dialogTips entry throws
 * with every field left as it was.
 */
package com.xiaomi.mgp.sdk.plugins;

import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetchConfigs answer that CnConfigsManager serves. parseData runs on the pool, so each field
 * is replaced whole; until then the getters give empty lists, time 0 and false flags.
 */
public class CnConfigs {

	private volatile List<Integer> bindTipIntervals = new ArrayList<>();
	private volatile long serverNowTime;
	private volatile Map<String, JSONObject> dialogConfigTips = new HashMap<>();
	private volatile List<MiChannel> mobileChannels = new ArrayList<>();
	private volatile boolean minorGuardianConfig;
	private volatile boolean realnameNotifyConfig;

	/**
	 * Keys: touristBindTip[].tipMinute (as VisitorManager reads them), loginConfig[] (parsed by
	 * MiChannelsConfig), serverNowTime (ms), minorGuardian, realnameNotify and dialogTips
	 * {rn_verifyTip|rn_declineTip|minor_verifyTip|minor_declineTip: {title, content}}.
	 */
	public void parseData(JSONObject data) throws JSONException {
		ArrayList<Integer> intervals = new ArrayList<>();
		JSONArray array = data.optJSONArray("touristBindTip");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each entry must be an object with an integer tipMinute, e.g.
				// [{"tipMinute":5},{"tipMinute":30}] gives [5, 30]; an entry without the key
				// throws JSONException.
				intervals.add(array.getJSONObject(i).getInt("tipMinute"));
			}
		}
		HashMap<String, JSONObject> tips = new HashMap<>();
		JSONObject dialogTips = data.optJSONObject("dialogTips");
		if (dialogTips != null) {
			Iterator<String> keys = dialogTips.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every dialogTips value must itself be an object, or getJSONObject throws; keys
				// are kept as given.
				tips.put(key, dialogTips.getJSONObject(key));
			}
		}
		bindTipIntervals = intervals;
		dialogConfigTips = tips;
		// From here on the fields change one at a time, so a reader between two assignments can
		// see new intervals alongside old flags.
		mobileChannels = new MiChannelsConfig().parse(data);
		// The opt getters give 0 and false when a key is missing or cannot be converted, the same
		// values the fields hold before any parse.
		serverNowTime = data.optLong("serverNowTime");
		minorGuardianConfig = data.optBoolean("minorGuardian");
		realnameNotifyConfig = data.optBoolean("realnameNotify");
	}

	public List<Integer> getBindTipIntervals() {
		return bindTipIntervals;
	}

	public long getServerNowTime() {
		return serverNowTime;
	}

	public Map<String, JSONObject> getDialogConfigTips() {
		return dialogConfigTips;
	}

	public List<MiChannel> getMobileChannels() {
		return mobileChannels;
	}

	public boolean isMinorGuardianConfig() {
		return minorGuardianConfig;
	}

	public boolean isRealnameNotifyConfig() {
		return realnameNotifyConfig;
	}
}
