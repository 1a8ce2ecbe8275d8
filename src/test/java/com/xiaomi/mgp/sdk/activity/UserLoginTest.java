/*
 * Tests UserActivity as the login screen, the loading dialog that delays the login result, the
 * close button, and logout. The login screen lists a single phone channel. Clicking it finishes
 * the screen and starts the phone screen from the game activity, which is why phoneLogin is opened
 * from game. The loading fragment is found by the "mi_loading" tag.
 */
package com.xiaomi.mgp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void loginScreenListsTheChannelsAndLogsInByPhone() {
		GameServer server = GameServer.start();
		GameListener listener = new GameListener();
		Activity game = GameListener.start(server, listener);
		MiGamePlatform.getInstance().login(game);
		TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		UserActivity screen = TestSupport.open(game);
		RecyclerView channels = screen.findViewById(R.id.rv_login_container);
		// The server offers one channel, the phone login.
		assertEquals(1, channels.getAdapter().getItemCount());
		assertEquals("手机号登录", text(channels.getChildAt(0), R.id.tv_login_name));
		channels.getChildAt(0).performClick();
		// The list screen finishes when a channel is picked.
		assertTrue(screen.isFinishing());

		GameListener.phoneLogin(game, server, "13800000001");
		TestSupport.waitFor("loading dialog", () -> game.getFragmentManager().findFragmentByTag("mi_loading") != null);
		Fragment loading = game.getFragmentManager().findFragmentByTag("mi_loading");
		assertEquals("正在登录…", text(loading.getView(), R.id.tv_loading_state));
		// At 2250 ms the loading view shows the channel and the success state. The result then
		// reaches the listener, and 250 ms more (2500 ms in all, as in passLoading) removes the
		// fragment.
		ShadowLooper.idleMainLooper(2250, TimeUnit.MILLISECONDS);
		assertEquals("手机号登录", text(loading.getView(), R.id.tv_loading_channel));
		assertEquals("登录成功", text(loading.getView(), R.id.tv_loading_state));
		TestSupport.waitFor("login result", () -> listener.loginCode != null);
		// A phone login reports 51001, with channel 23.
		assertEquals(51001, (int) listener.loginCode);
		assertEquals(23, listener.user.getChannelId());
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertEquals(null, game.getFragmentManager().findFragmentByTag("mi_loading"));
	}

	@Test
	public void closingTheScreenCancels() {
		GameListener listener = new GameListener();
		Activity game = GameListener.start(GameServer.start(), listener);
		// loginUser opens the same list screen as login.
		MiGamePlatform.getInstance().loginUser(game);
		TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		UserActivity screen = TestSupport.open(game);
		screen.findViewById(R.id.btn_login_close).performClick();
		assertTrue(screen.isFinishing());
		// Closing the screen finishes it and reports 51003 at once, with no wait.
		assertEquals(51003, (int) listener.loginCode);
	}

	@Test
	public void logoutClearsTheStoredLogin() {
		GameServer server = GameServer.start();
		GameListener listener = new GameListener();
		Activity game = GameListener.start(server, listener);
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("phone screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		GameListener.phoneLogin(game, server, "13800000002");
		GameListener.passLoading(game);
		TestSupport.waitFor("login result", () -> listener.loginCode != null);
		// A successful login is stored as "isLogin".
		assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isLogin", false));

		// logout passes its code and message through to the listener unchanged.
		MiGamePlatform.getInstance().logout(7, "bye");
		TestSupport.waitFor("logout result", () -> listener.logoutCode != null);
		assertEquals(7, (int) listener.logoutCode);
		assertEquals("bye", listener.logoutMsg);
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		// The stored token is cleared to an empty string.
		assertEquals("", SharedPreferencesUtil.getInstance().getString("token"));
		// no stored login left: login opens the login screen again
		MiGamePlatform.getInstance().login(game);
		TestSupport.waitFor("login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW, next.getStringExtra(ViewsClassKey.CLASS_KEY));
	}
}
