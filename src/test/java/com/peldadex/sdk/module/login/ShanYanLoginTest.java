/*
 * Tests the one-key login activity for the flashMobile subChannel. page sets a SIM number, starts
 * the game for that subChannel, calls loginChannelUser with 23, waits for the started activity and
 * opens it as SYOauthActivity. The first test checks the masked number and the operator text, that
 * quick login needs the privacy box, and that it then logs in the SIM number. The second checks
 * the other-way fallback and that closing reports a cancel.
 */
package com.peldadex.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldadex.sdk.module.login.activity.SYOauthActivity;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** The ShanYan one-key page (subChannel "flashMobile"). */
@RunWith(RobolectricTestRunner.class)
public class ShanYanLoginTest {
	/**
	 * Each test instance starts its own server, because field initialisers run before every test.
	 */
	private final GameServer server = GameServer.start();
	private final GameListener listener = new GameListener();
	private Activity game;

	@After
	public void removeSim() {
		// The SIM property is JVM-wide, so it is cleared after each test.
		System.clearProperty(PhoneScreens.SIM);
	}

	private SYOauthActivity page() {
		System.setProperty(PhoneScreens.SIM, "18900000007");
		game = PhoneScreens.start(server, listener, "flashMobile");
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("one-key page", () -> shadowOf(game).peekNextStartedActivity() != null);
		// TestSupport.open consumes the pending intent and builds the one-key page from it.
		return TestSupport.open(game);
	}

	@Test
	public void oneKeyNeedsThePrivacyBoxAndLogsInTheSimNumber() {
		SYOauthActivity page = page();
		// The number keeps its first three and last four digits and masks the middle four, so
		// 18900000007 shows as 189****0007.
		assertEquals("189****0007", ((TextView) page.findViewById(R.id.tv_oauth_mobile)).getText().toString());
		assertEquals("中 国 电 信 提 供 认 证 服 务", ((TextView) page.findViewById(R.id.tv_oauth_operator)).getText().toString());
		page.findViewById(R.id.btn_oauth_quick).performClick();
		// Without the box ticked, quick login only shows a toast and the page stays open.
		assertEquals("请阅读并勾选页面协议", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		// Clicking cb_oauth_check_click ticks the separate checkbox cb_oauth_check.
		page.findViewById(R.id.cb_oauth_check_click).performClick();
		assertTrue(((CheckBox) page.findViewById(R.id.cb_oauth_check)).isChecked());
		page.findViewById(R.id.btn_oauth_quick).performClick();
		// Once the box is ticked, the quick login finishes the page before the login result
		// arrives.
		assertTrue(page.isFinishing());
		PhoneScreens.awaitLogin(listener);
		assertEquals(51001, (int) listener.loginCode);
		assertEquals("18900000007", listener.user.getChannelName());
	}

	@Test
	public void otherWayFallsBackToTheSmsCodeAndCloseCancels() {
		SYOauthActivity page = page();
		page.findViewById(R.id.btn_sign_other).performClick();
		assertTrue(page.isFinishing());
		// getNextStartedActivity consumes the SMS screen's intent, so the next wait ends only on a
		// newly started one-key page.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(VCOauthActivity.class.getName(), next.getComponent().getClassName());

		// A second loginChannelUser on the same game opens a fresh one-key page.
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("one-key page", () -> shadowOf(game).peekNextStartedActivity() != null);
		SYOauthActivity again = TestSupport.open(game);
		again.findViewById(R.id.btn_oauth_close).performClick();
		assertTrue(again.isFinishing());
		// Closing the page reports 51003 to the listener.
		assertEquals(51003, (int) listener.loginCode);
	}
}
