/*
 * Mutable event whose package-private constructor and put keep its creation inside the bean
 * package. put returns this so that calls chain.
 */
package com.peldadex.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its kind (click, expose, view, login, order), its point id ("165.a.b.c.n")
 * and its named values. BeanFactory builds them; Analytics.track records them.
 */
public class TrackEvent {
	private final String type;
	private final String pid;
	private final JSONObject params = new JSONObject();

	TrackEvent(String type, String pid) {
		this.type = type;
		this.pid = pid;
	}

	TrackEvent put(String key, Object value) {
		try {
			// A JSONException, such as one from a NaN double, is printed, and the event comes back
			// without that key.
			params.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public String toString() {
		return type + " " + pid + " " + params;
	}
}
