/*
 * Robolectric tests of the visitor play-time counter. Before each test, a visitor is logged in
 * against a server that asks for a tip at minute 2. The tests then move the main looper's clock
 * forward one minute at a time, checking the per-user minute count stored in preferences. The
 * tests check that the tip is a ProtectionActivity in the foreground and a WrapperDialog in the
 * background. They also check that a timeout prompt comes at the hour, and that choosing the link
 * from either form opens the account-link screen and stops the counter.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.plugins.dialog.WrapperDialog;
import com.xiaomi.mgp.sdk.plugins.protection.activity.ProtectionActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VisitorLoginTest {

	/**
	 * The game activity from the Before method, shared by the helpers and each test.
	 */
	private Activity game;

	private static SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance();
	}

	@Before
	public void loginVisitor() {
		GameServer server = GameServer.start();
		server.set("visitorTipMinutes", "2");
		game = GameListener.start(server, new GameListener());
		// Logs in a visitor with channel id 100 and the user id "20077"; the preference checks
		// below expect exactly these two values.
		MiGamePlatform.getInstance().loginVisitor(game, 100, "20077");
		// the counter's first minute is on the main looper's clock
		TestSupport.waitFor("visitor counter", () -> VisitorCounterService.get().isRunning()
				&& !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
		assertTrue(prefs().getBoolean("isLogin", false));
		assertTrue(prefs().getBoolean("isVisitor", false));
		assertEquals(100, prefs().getInt("channelId", -1));
		assertEquals("20077", prefs().getString("cpUserId"));
	}

	/**
	 * Advances the main looper 60 seconds, then waits until the minute count stored under the
	 * user's id key equals count. Calls must therefore go 1, 2, 3 and so on: skipping a number
	 * would wait for a count that never comes.
	 */
	private static void minute(int count) {
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		TestSupport.waitFor("minute " + count, () -> prefs().getInt("20077", 0) == count);
	}

	/**
	 * Waits for the game to start an activity and opens it as the ProtectionActivity showing the
	 * prompt.
	 */
	private ProtectionActivity prompt() {
		TestSupport.waitFor("prompt", () -> shadowOf(game).peekNextStartedActivity() != null);
		return TestSupport.open(game);
	}

	@Test
	public void tipAtTheServersMinuteThenExitAtTheHour() {
		minute(1);
		// After minute 1 nothing has been started yet; the tip must wait for the server's minute
		// 2.
		assertNull(shadowOf(game).peekNextStartedActivity());
		minute(2);
		ProtectionActivity tips = prompt();
		assertTrue(((TextView) tips.findViewById(R.id.tv_visitor_tips)).getText().toString().contains("2"));
		tips.findViewById(R.id.btn_visitor_later).performClick();
		assertTrue(tips.isFinishing());

		// Steps through minutes 3 to 59 one at a time, checking the stored count after each.
		for (int m = 3; m < 60; m++) {
			minute(m);
		}
		// The sixtieth minute is advanced without waiting on the count; the timeout prompt that
		// follows is awaited instead.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		ProtectionActivity timeout = prompt();
		timeout.findViewById(R.id.btn_visitor_timeout_quit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void inTheBackgroundTheTipIsADialogAndLinkOpensTheAccountLink() {
		minute(1);
		// Reports the app's own process as running in the background, set between minutes 1 and 2
		// so the tip at minute 2 sees it and uses a dialog instead of an activity.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = game.getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		minute(2);
		TestSupport.waitFor("tips dialog", () -> ShadowDialog.getLatestDialog() instanceof WrapperDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_visitor_link).performClick();
		// The link button must dismiss the dialog before the account-link screen opens.
		assertFalse(dialog.isShowing());
		assertAccountLinkOpened();
	}

	@Test
	public void acceptingTheTipOpensTheAccountLinkForTheGame() {
		// the user centre shows the visitor's id
		MiGamePlatform.getInstance().openUserCenter(game);
		// The user centre opens as a new activity while the counter keeps running, and the later
		// minutes still count.
		TestSupport.waitFor("centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		UserCenterActivity centre = TestSupport.open(game);
		assertEquals("20077", ((TextView) centre.findViewById(R.id.tv_account_uid)).getText().toString());
		minute(1);
		minute(2);
		prompt().findViewById(R.id.btn_visitor_link).performClick();
		assertAccountLinkOpened();
	}

	/**
	 * Opens the activity the game started and reads the activity it started for a result. That
	 * activity must be UserActivity with the acquire-view key and request code 51804, and the
	 * counter must have stopped by then.
	 */
	private void assertAccountLinkOpened() {
		ShadowActivity.IntentForResult link = shadowOf(TestSupport.<Activity>open(game)).getNextStartedActivityForResult();
		assertEquals(UserActivity.class.getName(), link.intent.getComponent().getClassName());
		assertEquals(ViewsClassKey.KEY_USER_ACQUIRE_VIEW, link.intent.getStringExtra(ViewsClassKey.CLASS_KEY));
		assertEquals(51804, link.requestCode);
		assertFalse(VisitorCounterService.get().isRunning());
	}
}
