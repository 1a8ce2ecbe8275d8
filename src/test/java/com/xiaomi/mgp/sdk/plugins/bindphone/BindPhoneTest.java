/*
 * Robolectric tests of phone binding on PhoneScreens and a GameServer. An account with no phone
 * starts BindPNActivity directly and binds a new number with an SMS code; it then logs in with
 * that number and must get the same user id. An account that already has a phone opens binding
 * from the user centre's phone row. It first proves the old number with a fresh code, then binds a
 * new one. The centre's result is delivered so its row shows the new number. The shared helpers
 * record the opened centre and the intent that started binding for the final step.
 */
package com.xiaomi.mgp.sdk.plugins.bindphone;

import static com.peldadex.sdk.module.login.PhoneScreens.askCode;
import static com.peldadex.sdk.module.login.PhoneScreens.dialog;
import static com.peldadex.sdk.module.login.PhoneScreens.text;
import static com.peldadex.sdk.module.login.PhoneScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldadex.sdk.module.login.PhoneScreens;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.model.CenterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;

/** Binding and re-binding the account's phone from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
	/**
	 * Created with each test instance, so each test method gets its own server and listener.
	 */
	private final GameServer server = GameServer.start();
	private final GameListener listener = new GameListener();
	private Activity game;
	/**
	 * Set by openBinding; rebinding uses both centre and bindIntent to send the binding result
	 * back to the centre.
	 */
	private UserCenterActivity centre;
	private Intent bindIntent;

	/**
	 * Text of the first centre row's description; the tests expect it to hold the bound phone
	 * number.
	 */
	private static String phoneRow(RecyclerView rows) {
		return ((TextView) rows.getChildAt(0).findViewById(R.id.tv_module_desc)).getText().toString();
	}

	/** Opens the centre, checks the phone row, and opens the binding screen from it. */
	private BindPNActivity openBinding(String shown) {
		MiGamePlatform.getInstance().openUserCenter(game);
		TestSupport.waitFor("centre", () -> shadowOf(game).peekNextStartedActivity() != null);
		centre = TestSupport.open(game);
		RecyclerView rows = centre.findViewById(R.id.rv_center_container);
		// The rows fill in asynchronously, so the helper waits for both before reading the first.
		TestSupport.waitFor("module rows", () -> rows.getChildCount() == 2);
		assertEquals(shown, phoneRow(rows));
		rows.getChildAt(0).performClick();
		// Kept before opening, because the same intent is needed later to deliver the binding
		// result to the centre.
		bindIntent = shadowOf(centre).peekNextStartedActivity();
		return TestSupport.open(centre);
	}

	/** The new number's code dialog: the issued code binds it, and the screen ends with RESULT_OK. */
	private void finishWith(BindPNActivity bind, String mobile, String call) {
		Dialog code = askCode(mobile);
		TestSupport.waitFor("code sent", () -> server.verifyCode(mobile) != null);
		type(code, R.id.mp_verifycode_edit, server.verifyCode(mobile));
		TestSupport.waitFor("bound", bind::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertTrue(server.calls().contains(call));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAccountWithoutPhoneBindsOne() {
		game = PhoneScreens.start(server, listener, "mgpmobile");
		MiGamePlatform.getInstance().signInUser("game-user-1", "session-1", "");
		PhoneScreens.awaitLogin(listener);
		// Saved so the later phone login can be shown to reach this same account.
		long userId = listener.user.getUserId();
		// the centre of a game-login account (channel 22) has no phone row: the row's own start
		BindPNActivity.startActivityForResult(game, new CenterModel(false, ""));
		BindPNActivity bind = TestSupport.open(game);
		assertEquals("绑定新手机号", text(dialog(), R.id.tv_input_pn_title));
		finishWith(bind, "13600000005", "platformAccountBind");

		// the number now logs in to the same account
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("phone screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		PhoneScreens.smsLogin(game, server, listener, "13600000005");
		assertEquals(userId, listener.user.getUserId());
	}

	@Test
	public void anAccountWithPhoneRebindsAfterTheOldNumbersCode() {
		game = PhoneScreens.start(server, listener, "mgpmobile");
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		TestSupport.waitFor("phone screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		PhoneScreens.smsLogin(game, server, listener, "13600000006");

		BindPNActivity bind = openBinding("13600000006");
		Dialog verify = dialog();
		assertEquals("13600000006", text(verify, R.id.mp_tv_verify_pn));
		// The code left over from the SMS login; the wait below ends only once the server holds a
		// different code, so a reissued identical code would never end it.
		String loginCode = server.verifyCode("13600000006");
		verify.findViewById(R.id.mp_tv_verify_getcode).performClick();
		TestSupport.waitFor("code to the old number", () -> !loginCode.equals(server.verifyCode("13600000006")));
		type(verify, R.id.mp_verifycode_edit, server.verifyCode("13600000006"));
		TestSupport.waitFor("old number verified", () -> !verify.isShowing());
		// The old number must be checked on the server before the new number is bound with
		// modifyBindInfoV3.
		assertTrue(server.calls().contains("verifyBindInfoV3"));
		finishWith(bind, "13600000008", "modifyBindInfoV3");
		// Delivers RESULT_OK for the saved binding intent so the centre reloads its rows.
		shadowOf(centre).receiveResult(bindIntent, Activity.RESULT_OK, new Intent());
		RecyclerView rows = centre.findViewById(R.id.rv_center_container);
		TestSupport.waitFor("centre shows the number", () -> rows.getChildCount() == 2 && "13600000008".equals(phoneRow(rows)));
	}
}
