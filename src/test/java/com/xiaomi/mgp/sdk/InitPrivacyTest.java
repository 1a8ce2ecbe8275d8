/*
 * Checks the privacy dialog that the first init shows. The details link opens WebviewActivity on
 * the server's privacy page, and init waits meanwhile. Accepting reports 51810 and is remembered,
 * so a second init answers with no new dialog. Declining reports 51812.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.xiaomi.mgp.sdk.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InitPrivacyTest {

	@Test
	public void firstInitAsksOnceAndTheDetailsOpenThePage() {
		// Each test starts its own server and points the SDK at it before init.
		GameServer server = GameServer.start();
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameListener first = new GameListener();
		MiGamePlatform.getInstance().init(game, first);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.text_multiple_details).performClick();
		WebviewActivity page = TestSupport.open(game);
		WebView web = page.findViewById(R.id.wv_webview_content);
		// The details page address is built from the same base URL the SDK was given.
		assertEquals(server.baseUrl() + "/getPrivacyDetailsPage", shadowOf(web).getLastLoadedUrl());
		assertTrue(dialog.isShowing());
		// Opening the details is not an answer: the dialog is still showing and init has not
		// reported.
		assertEquals(null, first.initCode);

		dialog.findViewById(R.id.btn_apply_accepted).performClick();
		TestSupport.waitFor("init result", () -> first.initCode != null);
		assertEquals(51810, (int) first.initCode);
		// Accepting both closes the dialog and reports 51810.
		assertFalse(dialog.isShowing());

		// the consent is kept: the next init answers without asking
		GameListener second = new GameListener();
		MiGamePlatform.getInstance().init(game, second);
		TestSupport.waitFor("second init result", () -> second.initCode != null);
		assertEquals(51810, (int) second.initCode);
		// The latest dialog is still the first one, which shows the second init asked nothing.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void declineFailsInit() {
		GameServer server = GameServer.start();
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameListener listener = new GameListener();
		MiGamePlatform.getInstance().init(game, listener);
		// Declining is the only step; init then reports 51812.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_decline).performClick();
		TestSupport.waitFor("init result", () -> listener.initCode != null);
		assertEquals(51812, (int) listener.initCode);
	}
}
