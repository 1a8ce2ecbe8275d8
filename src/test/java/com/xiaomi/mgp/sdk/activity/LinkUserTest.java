/*
 * Tests linking a visitor account to a login channel through UserActivity. openLinkScreen logs in
 * a visitor, then calls linkUser and opens the screen it starts. Robolectric delivers no activity
 * results here, so returnResult hands the screen's result to MiGameSdk.onActivityResult, and the
 * listener's linkCode and linkCallback follow from that.
 */
package com.xiaomi.mgp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LinkUserTest {

	private static UserActivity openLinkScreen(Activity game) {
		// This waits until the stored "realname_reg_status" reaches 3 before linking.
		MiGamePlatform.getInstance().loginVisitor(game, 101, "cp-7");
		TestSupport.waitFor("visitor", () -> SharedPreferencesUtil.getInstance().getInt("realname_reg_status", -1) == 3);
		MiGamePlatform.getInstance().linkUser(game);
		TestSupport.waitFor("link screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		return TestSupport.open(game);
	}

	/** The game activity hands its results to the SDK, as the host does. */
	private static void returnResult(UserActivity screen) {
		assertTrue(screen.isFinishing());
		// The request code 51804 and the screen's result code and intent are passed on by hand, in
		// the way the host activity would pass them.
		MiGameSdk.getInstance().onActivityResult(51804, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void visitorLinksAPhoneAccount() {
		GameServer server = GameServer.start();
		GameListener listener = new GameListener();
		Activity game = GameListener.start(server, listener);
		UserActivity screen = openLinkScreen(game);
		RecyclerView rows = screen.findViewById(R.id.migame_recycler_view);
		// The rows are filled asynchronously, and a single phone row is expected.
		TestSupport.waitFor("channel rows", () -> rows.getChildCount() == 1);
		assertEquals("手机号登录", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_acquire_name)).getText().toString());
		rows.getChildAt(0).performClick();

		// The phone row starts the phone screen from the link screen, so the login is opened from
		// there.
		GameListener.phoneLogin(screen, server, "13800000004");
		TestSupport.waitFor("link screen closed", () -> screen.isFinishing());
		returnResult(screen);
		TestSupport.waitFor("link result", () -> listener.linkCode != null);
		assertEquals(50001, (int) listener.linkCode);
		// A phone link reports 50001, and the linked user has channel 23.
		assertEquals(23, listener.user.getChannelId());

		// Finishing the link through the callback stores channel 23 as the current channelId.
		listener.linkCallback.onVisitorLinkFinished(true, "cp-7");
		assertEquals(23, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
	}

	@Test
	public void closingTheLinkScreenCancels() {
		GameListener listener = new GameListener();
		Activity game = GameListener.start(GameServer.start(), listener);
		UserActivity screen = openLinkScreen(game);
		screen.findViewById(R.id.btn_bind_close).performClick();
		returnResult(screen);
		TestSupport.waitFor("link result", () -> listener.linkCode != null);
		// Closing the link screen reports 50002.
		assertEquals(50002, (int) listener.linkCode);
	}
}
