/*
 * Drives the SMS verify-code login of the phone plugin end to end against a GameServer, with a
 * GameListener recording what the SDK reports. Every test begins with open(), which builds a game
 * activity, calls loginChannelUser with channel 23 and creates the VCOauthActivity that call
 * starts. The PhoneScreens helpers then find the showing dialogs and type into them. The tests
 * cover a full login through a wrong code, the resend countdown and deleting the slots, going back
 * from the code dialog, the close button, and the back key on the phone dialog.
 */
package com.peldadex.sdk.module.login;

import static com.peldadex.sdk.module.login.PhoneScreens.askCode;
import static com.peldadex.sdk.module.login.PhoneScreens.dialog;
import static com.peldadex.sdk.module.login.PhoneScreens.text;
import static com.peldadex.sdk.module.login.PhoneScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.peldadex.sdk.module.login.activity.VCOauthActivity;
import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.GameServer;

/** SMS verify-code login (any subChannel but the two one-key ones), from loginChannelUser(23). */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server and
	 * listener.
	 */
	private final GameServer server = GameServer.start();
	private final GameListener listener = new GameListener();

	private VCOauthActivity open() {
		Activity game = PhoneScreens.start(server, listener, "mgpmobile");
		MiGamePlatform.getInstance().loginChannelUser(game, 23);
		// The phone screen is started asynchronously, so this waits for a started intent;
		// TestSupport.open would otherwise fail with "no Activity was started".
		TestSupport.waitFor("phone screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		return TestSupport.open(game);
	}

	@Test
	public void theIssuedCodeLogsIn() {
		VCOauthActivity host = open();
		Dialog phone = dialog();
		assertEquals("手机验证码登录", text(phone, R.id.tv_input_pn_title));
		// This number is refused: the tips view becomes visible and the phone dialog stays open,
		// so no code dialog follows.
		type(phone, R.id.et_phone_input, "12800000000");
		phone.findViewById(R.id.btn_sign_in).performClick();
		assertEquals(View.VISIBLE, phone.findViewById(R.id.tv_phone_tips).getVisibility());
		assertTrue(phone.isShowing());

		String mobile = "13900000001";
		// After askCode enters the number, the phone dialog is hidden and the code dialog names
		// the number in its send tip.
		Dialog code = askCode(mobile);
		assertFalse(phone.isShowing());
		assertTrue(text(code, R.id.tv_phone_send_tip).contains(mobile));
		TestSupport.waitFor("code sent", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The main looper's clock is simulated, so nothing really waits: 10 s in, the label reads
		// 49s and is not clickable; 51 s more (61 s in all), it offers the resend again.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("重新获取验证码 49s", text(code, R.id.tv_phone_getcode));
		assertFalse(code.findViewById(R.id.tv_phone_getcode).isClickable());
		ShadowLooper.idleMainLooper(51, TimeUnit.SECONDS);
		assertEquals("重发验证码", text(code, R.id.tv_phone_getcode));

		String right = server.verifyCode(mobile);
		// Any code but the issued one is wrong, and choosing 111111 when the issued code is 000000
		// keeps this one wrong in every case.
		type(code, R.id.mp_verifycode_edit, right.equals("000000") ? "111111" : "000000");
		View tip = code.findViewById(R.id.tv_verify_code_tips);
		TestSupport.waitFor("error tip", () -> tip.getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("验证码不匹配"));
		assertTrue(code.isShowing());
		// the slots are cleared with the delete key, and the error tip goes
		View edit = code.findViewById(R.id.mp_verifycode_edit);
		// Six delete key presses, one for each of the six slots.
		for (int i = 0; i < 6; i++) {
			edit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
		assertEquals("", text(code, R.id.mp_verifycode_iv0));
		assertEquals(View.INVISIBLE, tip.getVisibility());

		// two digits, then the rest pasted with one too many: the code fills the six slots
		type(code, R.id.mp_verifycode_edit, right.substring(0, 2));
		// With an issued code of 123456, the first call types 12 and this one types 34569, seven
		// digits in all; the login still succeeds, so only the first six fill the slots.
		type(code, R.id.mp_verifycode_edit, right.substring(2) + "9");
		PhoneScreens.awaitLogin(listener);
		// A successful login reports 51001, and the user's channel name is the number that got the
		// code.
		assertEquals(51001, (int) listener.loginCode);
		assertEquals(mobile, listener.user.getChannelName());
		assertFalse(code.isShowing());
		// The host activity finishes once the code dialog closes after login.
		assertTrue(host.isFinishing());
	}

	@Test
	public void backKeepsTheNumberAndCloseCancels() {
		VCOauthActivity host = open();
		Dialog code = askCode("13900000002");
		// Back on the code dialog returns to the phone dialog and keeps the number typed before.
		code.findViewById(R.id.btn_verify_code_back).performClick();
		assertFalse(code.isShowing());
		Dialog phone = dialog();
		assertEquals("13900000002", text(phone, R.id.et_phone_input));
		phone.findViewById(R.id.btn_sign_in_close).performClick();
		assertTrue(host.isFinishing());
		// Closing the phone dialog finishes the host and reports 51003, the same code the back key
		// gives below.
		assertEquals(51003, (int) listener.loginCode);
	}

	@Test
	public void thePhoneDialogTakesTheKeyboardAndItsBackKeyCancels() {
		VCOauthActivity host = open();
		Dialog phone = dialog();
		// The flag is clear, so the dialog's window can take input-method focus.
		assertEquals(0, phone.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// A key-down alone does not dismiss the dialog; the dialog only closes and cancels on the
		// matching key-up.
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(phone.isShowing());
		phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(phone.isShowing());
		assertTrue(host.isFinishing());
		assertEquals(51003, (int) listener.loginCode);
	}
}
