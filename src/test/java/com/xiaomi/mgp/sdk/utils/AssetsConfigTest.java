/*
 * Checks that one init, with no server URL set beforehand, copies the asset configuration into
 * MiGameSdk. This covers the ids and keys from the properties file, the server base URL and the
 * login URL built on it, and the user, pay and center plugins. The expected values come from
 * reading the same properties file directly, so editing that asset does not break the test.
 */
package com.xiaomi.mgp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.login.MobileLogin;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** init reads mi_osdk_configs.properties and osdk_plugins.json from the assets into the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AssetsConfigTest {

	/**
	 * A dynamic proxy that returns null from every callback. SDKListener's methods return nothing,
	 * so every result is simply ignored. MiTokenFileTest reuses it.
	 */
	static SDKListener silentListener() {
		return (SDKListener) Proxy.newProxyInstance(SDKListener.class.getClassLoader(),
				new Class<?>[] {SDKListener.class}, (proxy, method, args) -> null);
	}

	@Test
	public void initTakesTheSettingsAndPluginsFromTheAssets() throws Exception {
		Properties file = new Properties();
		// The path is relative and resolved against the working directory, so the test must run
		// from the module folder.
		try (FileInputStream in = new FileInputStream("src/main/assets/mi_osdk_configs.properties")) {
			file.load(in);
		}
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MiGamePlatform.getInstance().init(game, silentListener());

		MiGameSdk sdk = MiGameSdk.getInstance();
		assertEquals(Long.parseLong(file.getProperty("appid")), sdk.getAppId());
		// MiGameUser and CnPurchaseRouter read the same appid as an int
		assertEquals(sdk.getAppId(), sdk.getSdkConfigurations().getInt("appid"));
		assertEquals(file.getProperty("appkey"), sdk.getAppKey());
		assertEquals(file.getProperty("SERVER_PUBLIC_KEY"), sdk.getServerPublicKey());
		// with no setServerBaseUrl before init, the server comes from the file
		String base = file.getProperty("SDK_SERVER_BASEURL");
		assertEquals(base, sdk.getServerBaseUrl());
		assertTrue(UrlPath.getInstance().login().startsWith(base));

		assertTrue(sdk.getPluginParams().getUserPlugins().get(23) instanceof MobileLogin);
		// Compared in iteration order, so the pay plugin map must list channel 1 before channel 4.
		assertEquals(Arrays.asList(1, 4), Arrays.asList(sdk.getPluginParams().getPayPlugins().keySet().toArray()));
		assertEquals(Arrays.asList(7001, 7003), sdk.getPluginParams().getCenterPlugins());
	}
}
