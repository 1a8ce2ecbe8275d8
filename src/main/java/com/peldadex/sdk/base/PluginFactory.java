/*
 * Singleton that reads the plugin class name from meta-data through the activity PeldaDexSDK
 * stored in init, so it needs init to have run.
 */
package com.peldadex.sdk.base;

import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.SDKTools;

/**
 * Creates the channel plugin of a type (1 user, 2 pay) that the manifest meta-data
 * PeldaDex_PLUGIN_<type> names; null when none is named.
 */
public class PluginFactory {
	private static PluginFactory instance;

	private PluginFactory() {
	}

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	public Object initPlugin(int type) {
		// Example: type 2 reads the meta-data key PeldaDex_PLUGIN_2.
		String name = SDKTools.getMetaData(PeldaDexSDK.getInstance().getContext(), "PeldaDex_PLUGIN_" + type);
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		try {
			return Class.forName(name).newInstance();
		} catch (Exception e) {
			// A missing class, or one without a public no-argument constructor, is logged and
			// gives null, the same as having no meta-data. Callers therefore check for null.
			Log.e("PeldaDexSDK", "plugin " + name + " not created", e);
			return null;
		}
	}
}
