/*
 * Two Robolectric tests check how settings served by a GameServer reach the SDK's login and
 * configuration code. The first sets a sub-channel and a SIM number, waits for the channel config
 * to be written to its cache file, then follows a login through the channel list to the one-key
 * page. The second turns off the server's real-name notice flag, then checks the values
 * CnConfigsManager exposes and the notice dialog SDKApplyUtils shows. Each test starts its own
 * server and game activity through GameListener.start, so the two share nothing but the SDK
 * singletons.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.plugins.listener.OnApplyRealnameCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LoginConfigTest {

	@Test
	public void theServersLoginConfigPicksThePhonePage() {
		// The SIM number is a system property, set before the server and game start so it is
		// already in place when the SDK first runs.
		System.setProperty("standin.sim.number", "13800000077");
		GameServer server = GameServer.start();
		server.set("subChannel", "neteasy");
		Activity game = GameListener.start(server, new GameListener());
		// MobileLogin.init keeps the fetched config in its cache file once it has used it
		TestSupport.waitFor("login config", () -> game.getFileStreamPath(".file_channels_config").exists());
		// a second look-up, from the cache, gives the server's one channel again
		List<List<MiChannel>> found = new ArrayList<>();
		// The assertion right after reads found.get(0) without waiting, so this relies on
		// getChannels calling back before it returns when the cache file exists; a later callback
		// would leave the list empty and get(0) would throw.
		MiChannelsConfig.getInstance().getChannels((ok, channels) -> found.add(channels));
		assertEquals(1, found.get(0).size());

		// Login starts the channel-list screen as a new activity; TestSupport.open takes that
		// started activity so its views can be searched.
		MiGamePlatform.getInstance().login(game);
		TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		UserActivity screen = TestSupport.open(game);
		RecyclerView channels = screen.findViewById(R.id.rv_login_container);
		// Clicks row 0, which is the single channel counted above.
		channels.getChildAt(0).performClick();
		// the NetEase one-key page, not the SMS code page
		TestSupport.waitFor("one-key page", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("yd_quick_login") != null);
		// The page found above is a dialog on the same window, so the click must have queued no
		// new activity.
		assertEquals(null, shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void initConfigsTakesTheServersTipsAndFlags() {
		GameServer server = GameServer.start();
		server.set("realnameNotify", false);
		Activity game = GameListener.start(server, new GameListener());
		CnConfigsManager configs = CnConfigsManager.getInstance();
		// The configs arrive asynchronously after start, so the test waits until the tip intervals
		// are filled before reading any of the values.
		TestSupport.waitFor("configs", () -> !configs.getBindTipIntervals().isEmpty());
		assertEquals(Arrays.asList(10, 30, 50), configs.getBindTipIntervals());
		// False because the test set realnameNotify to false; the guardian flag, the intervals and
		// channel id 23 come from the server's own defaults.
		assertFalse(configs.isRealnameNeeded());
		assertTrue(configs.isMinorGuardianNeeded());
		assertEquals(23, configs.getMobileChannels().get(0).getChannelId());

		// the server's tip replaces the built-in real-name notice
		SDKApplyUtils.applyRealnameAuth(game, new OnApplyRealnameCallback() {
			@Override
			public void onApplyRealnameAccepted() {
			}

			@Override
			public void onApplyRealnameDeclined() {
			}
		});
		// Read with no wait, so applyRealnameAuth must show its dialog before it returns; the
		// empty callbacks are never triggered because no button is clicked.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("实名认证", ((TextView) notice.findViewById(R.id.text_multiple_title)).getText().toString());
		assertNotNull(notice.findViewById(R.id.btn_apply_accepted));
	}
}
