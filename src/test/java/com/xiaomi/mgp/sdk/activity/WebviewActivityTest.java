/*
 * Builds WebviewActivity directly from an intent with "url" and "cookie" extras. It checks that
 * the page loads the URL, that the cookie map is set for that URL, and that the close button
 * finishes the activity.
 */
package com.xiaomi.mgp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.xiaomi.mgp.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void loadsTheUrlWithTheCookiesPassed() {
		// The shadow WebView only records the loaded URL and fetches nothing, so this address
		// never has to answer.
		String url = "http://127.0.0.1:1/getRealnameManagementPage";
		HashMap<String, String> cookies = new HashMap<>();
		cookies.put("userId", "42");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("url", url).putExtra("cookie", cookies);
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_webview_content)).getLastLoadedUrl());
		// Each map entry becomes a name=value cookie for the URL.
		assertEquals("userId=42", CookieManager.getInstance().getCookie(url));
		page.findViewById(R.id.btn_webview_close).performClick();
		assertTrue(page.isFinishing());
	}
}
