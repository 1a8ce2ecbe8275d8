/*
 * Loads the game's listener by reflection in attachBaseContext, the earliest hook. Every later
 * lifecycle callback then finds it ready or finds it null.
 */
package com.peldadex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

/**
 * The Application the manifest names. It hands its lifecycle to the game's IApplicationListener,
 * whose class the meta-data PeldaDex_APPLICATION_LISTENER names.
 */
public class PeldaDexApplication extends Application {
	private IApplicationListener listener;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The meta-data is read through the base context just attached. The named class needs a
		// public no-argument constructor for newInstance.
		String name = SDKTools.getMetaData(base, "PeldaDex_APPLICATION_LISTENER");
		if (!TextUtils.isEmpty(name)) {
			try {
				listener = (IApplicationListener) Class.forName(name).newInstance();
			} catch (Exception e) {
				// A missing class, or one that doesn't implement IApplicationListener, is only
				// logged. The app still starts, and every hook below is skipped because listener
				// stays null.
				Log.e("PeldaDexSDK", "application listener " + name + " not created", e);
			}
		}
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (listener != null) {
			listener.onProxyCreate();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (listener != null) {
			listener.onProxyTerminate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}
}
