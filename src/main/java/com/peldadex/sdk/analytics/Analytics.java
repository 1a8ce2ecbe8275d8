/*
 * Single static sink for TrackEvent objects, reached through TrackEvent.toString.
 */
package com.peldadex.sdk.analytics;

import android.util.Log;

import com.peldadex.sdk.bean.TrackEvent;

/**
 * The analytics sink. No collection endpoint is configured, so each event is logged.
 */
public class Analytics {

	public static void track(TrackEvent event) {
		Log.d("PeldaDexSDK", "track " + event);
	}
}
