/*
 * Tests UserCenterActivity after a phone login. It checks the account header and the two module
 * rows (binding a phone and real name). It also checks that a result from the binding screen makes
 * the centre query the server again, that the real-name row broadcasts to local receivers, and
 * that switching account starts the login view.
 */
package com.xiaomi.mgp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.bindphone.BindPNActivity;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void centreShowsTheAccountAndItsModules() {
		GameServer server = GameServer.start();
		GameListener listener = new GameListener();
		Activity game = GameListener.start(server, listener);
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("phone screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		// Logs in with this number; the header and the phone row below are expected to show it.
		GameListener.phoneLogin(game, server, "13800000003");
		GameListener.passLoading(game);
		TestSupport.waitFor("login result", () -> listener.loginCode != null);

		MiGamePlatform.getInstance().openUserCenter(game);
		TestSupport.waitFor("centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		UserCenterActivity centre = TestSupport.open(game);
		assertEquals("13800000003", text(centre.getWindow().getDecorView(), R.id.tv_account_nickname));
		// The uid shown is the user id from the login result.
		assertEquals(String.valueOf(listener.user.getUserId()), text(centre.getWindow().getDecorView(), R.id.tv_account_uid));
		RecyclerView rows = centre.findViewById(R.id.rv_center_container);
		// The module rows arrive asynchronously; two rows are expected.
		TestSupport.waitFor("module rows", () -> rows.getChildCount() == 2);
		assertEquals("绑定手机", text(rows.getChildAt(0), R.id.tv_module_name));
		assertEquals("13800000003", text(rows.getChildAt(0), R.id.tv_module_desc));
		assertEquals("实名认证", text(rows.getChildAt(1), R.id.tv_module_name));

		// the phone row opens the binding screen; its result comes back to the centre, which reloads
		rows.getChildAt(0).performClick();
		Intent bind = shadowOf(centre).getNextStartedActivity();
		assertEquals(BindPNActivity.class.getName(), bind.getComponent().getClassName());
		// queryAccountBindV3 calls are counted before the result, so the reload is seen as the
		// count going up.
		int queries = java.util.Collections.frequency(server.calls(), "queryAccountBindV3");
		// The binding screen's OK result is delivered to the centre directly, because nothing else
		// would finish it.
		shadowOf(centre).receiveResult(bind, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor("reload", () -> java.util.Collections.frequency(server.calls(), "queryAccountBindV3") > queries);

		// the real-name row asks the server; this account has no real name yet, and waiting listeners are told
		boolean[] told = new boolean[1];
		// The receiver is registered before the click so the broadcast cannot be missed.
		LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told[0] = true;
			}
		}, new IntentFilter(ProtectionManager.ACTION_PROTECTION_REALNAME));
		rows.getChildAt(1).performClick();
		// This account has no real name on the server, so the row only shows a toast and then
		// broadcasts.
		TestSupport.waitFor("real-name answer", () -> "无法查看实名制信息,请检查是否实名".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("protection broadcast", () -> told[0]);

		// switching account closes the centre and opens the login screen
		centre.findViewById(R.id.btn_account_switch).performClick();
		// Switching finishes the centre and starts the login view from the game activity.
		assertTrue(centre.isFinishing());
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW, login.getStringExtra(ViewsClassKey.CLASS_KEY));
	}
}
