/*
 * Follows one pay attempt by a minor through the real-name dialog to a refusal. The server flags
 * are set before init, so the configuration fetched at start asks for a mandatory real-name check
 * at pay time, shown as a dialog. After sign-in the test waits for realname_bizId to be stored,
 * the sign that those settings have arrived, and only then pays.
 */
package com.xiaomi.mgp.sdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MiGamePlatform.pay: the real-name check for pay, then the server's minor purchase limits (own JVM: the minor's timers keep running). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLimitsTest {

	private final PayFixture f;

	public PurchaseLimitsTest() throws Exception {
		f = new PayFixture();
	}

	@After
	public void stop() {
		f.server.stop();
	}

	@Test
	public void realnameForPayThenAMinorsLimitRefuses() {
		f.server.set("payCheckEnable", true);
		f.server.set("payCheckMust", true);
		f.server.set("payCheckDialog", true);
		f.server.set("realnameNotify", false);
		f.init().signIn();
		TestSupport.waitFor("real-name settings", () -> !SharedPreferencesUtil.getInstance().getString("realname_bizId").isEmpty());
		// 60 yuan is over the single-order limit of a 15-year-old
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("6000"));
		TestSupport.waitFor("real-name dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_user_name) != null);
		// The latest dialog with a name field is the real-name form.
		Dialog auth = ShadowDialog.getLatestDialog();
		((EditText) auth.findViewById(R.id.et_user_name)).setText("张三");
		((EditText) auth.findViewById(R.id.et_credentials_no)).setText("110101201106011233");
		auth.findViewById(R.id.btn_auth_submit).performClick();

		// After the form is submitted, a protection page is started instead of the payment.
		// Confirming it ends the attempt as a failed pay with channel -1.
		TestSupport.waitFor("protection page", () -> shadowOf(f.game).peekNextStartedActivity() != null);
		Activity page = TestSupport.open(f.game);
		page.findViewById(R.id.btn_protection_confirm).performClick();
		assertEquals("pay 52002 -1 null", f.awaitPay());
		assertTrue(f.server.calls().contains("realnameAuthUrl"));
		// The real-name data reached the server, but no order was ever created.
		assertFalse(f.server.calls().contains("createOrder"));
	}
}
