/*
 * Tests a one-key phone login dialog for one loginConfig subChannel. page sets the SIM number
 * property when one is given, starts a game with that subChannel, calls loginChannelUser with 23,
 * and waits until either a new dialog shows or an activity starts. The tests then click the
 * dialog's views, found by tag or id. Without a SIM, after a token error, or with the other-way
 * button, the flow ends on the SMS-code activity; closing reports a cancel code.
 */
package com.peldadex.sdk.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

/** The NetEase one-key page (subChannel "neteasy"). */
@RunWith(RobolectricTestRunner.class)
public class NeteaseLoginTest {
	/**
	 * Each test instance starts its own server, because field initialisers run before every test.
	 */
	private final GameServer server = GameServer.start();
	private final GameListener listener = new GameListener();
	private Activity game;

	@After
	public void removeSim() {
		// The SIM property is JVM-wide, so it is cleared after each test and does not leak into
		// the next one.
		System.clearProperty(PhoneScreens.SIM);
	}

	private Dialog page(String sim) {
		if (sim != null) {
			System.setProperty(PhoneScreens.SIM, sim);
		}
		game = PhoneScreens.start(server, listener, "neteasy");
		// The dialog present before login is kept so the wait can tell a new dialog from one left
		// over by an earlier test.
		Dialog before = PhoneScreens.dialog();
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("one-key page or SMS screen",
				() -> PhoneScreens.dialog() != before || shadowOf(game).peekNextStartedActivity() != null);
		// When the SMS screen started instead, this is the older dialog, which the no-SIM test
		// ignores.
		return PhoneScreens.dialog();
	}

	private void assertSmsScreen() {
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(VCOauthActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void oneKeyLogsInTheSimNumber() {
		Dialog page = page("13700000009");
		View root = page.getWindow().getDecorView();
		root.findViewWithTag("yd_quick_login").performClick();
		// Without the privacy box ticked, the quick-login click leaves the page open; after
		// ticking, the same click closes it.
		assertTrue(page.isShowing());
		((CheckBox) root.findViewWithTag("yd_quick_login_privacy")).performClick();
		root.findViewWithTag("yd_quick_login").performClick();
		assertFalse(page.isShowing());
		PhoneScreens.awaitLogin(listener);
		assertEquals(51001, (int) listener.loginCode);
		// The logged-in user's channel name is the SIM number itself.
		assertEquals("13700000009", listener.user.getChannelName());
	}

	@Test
	public void otherWayFallsBackToTheSmsCode() {
		Dialog page = page("13700000009");
		page.findViewById(R.id.btn_sign_other).performClick();
		assertFalse(page.isShowing());
		assertSmsScreen();
	}

	@Test
	public void aTokenErrorClosesThePageAndFallsBackToTheSmsCode() {
		Dialog page = page("13700000009");
		View root = page.getWindow().getDecorView();
		((CheckBox) root.findViewWithTag("yd_quick_login_privacy")).performClick();
		// Clearing the SIM after the page has opened makes the quick login fail. That closes the
		// page and falls back to the SMS screen.
		System.clearProperty(PhoneScreens.SIM);
		root.findViewWithTag("yd_quick_login").performClick();
		assertFalse(page.isShowing());
		assertSmsScreen();
	}

	@Test
	public void noSimFallsBackToTheSmsCode() {
		// With no SIM, no one-key page appears and the SMS screen starts directly.
		page(null);
		assertSmsScreen();
	}

	@Test
	public void closeCancels() {
		Dialog page = page("13700000009");
		// The close control is the first ImageButton under the decor view, searched depth first.
		PhoneScreens.find(page.getWindow().getDecorView(), ImageButton.class).performClick();
		assertFalse(page.isShowing());
		// Closing reports 51003, whereas a completed login reports 51001.
		assertEquals(51003, (int) listener.loginCode);
	}
}
