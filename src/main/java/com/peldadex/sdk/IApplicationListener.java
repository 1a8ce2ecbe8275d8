/*
 * Mirrors the Application lifecycle: PeldaDexApplication calls each method right after the
 * matching super call, with attachBaseContext first.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The game's Application hooks, called by PeldaDexApplication on the class that the manifest
 * meta-data PeldaDex_APPLICATION_LISTENER names.
 */
public interface IApplicationListener {
	void onProxyAttachBaseContext(Context context);

	void onProxyCreate();

	void onProxyTerminate();

	void onProxyConfigurationChanged(Configuration newConfig);
}
