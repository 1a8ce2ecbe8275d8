/*
 * Drives MiGamePlatform's pay and product-query calls against a fresh GameServer per test. JUnit
 * builds a new test object, and so a new PayFixture, for every test method. StandInPay.setNext
 * picks the billing outcome of the next purchase; where none is set, the tests expect a cancelled
 * payment. Results are checked four ways: the fixture's pay lines, the toasts and dialogs left
 * behind, the server calls by name, and the pending-receipt rows in the database.
 */
package com.xiaomi.mgp.sdk.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.manager.PayDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInPay;

/** MiGamePlatform.pay / payChannel / queryProducts through CnPurchaseRouter, PayProxy and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayProxyTest {

	private final PayFixture f;

	public PayProxyTest() throws Exception {
		f = new PayFixture();
	}

	/**
	 * Each fixture started its own server, so each test stops it.
	 */
	@After
	public void stop() {
		f.server.stop();
	}

	/**
	 * Waits until the game has asked to start an activity, the channel chooser, and gets that
	 * activity from TestSupport.open.
	 */
	private Activity chooser() {
		TestSupport.waitFor("a screen", () -> shadowOf(f.game).peekNextStartedActivity() != null);
		return TestSupport.open(f.game);
	}

	@Test
	public void chooserPaysChannelOneAndValidatesTheReceipt() {
		f.init().signIn();
		StandInPay.setNext(StandInPay.PAID);
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("600"));
		Activity chooser = chooser();
		ViewGroup rows = chooser.findViewById(R.id.ll_purchase_channels);
		// There is one row per configured pay plugin, and the assets configure channels 1 and 4.
		assertEquals(2, rows.getChildCount());
		// The first row is channel 1, as the expected pay line confirms.
		rows.getChildAt(0).performClick();

		String pay = f.awaitPay();
		assertTrue(pay, pay.matches("pay 52001 1 MG\\d+"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The waiting dialog shown during payment must be closed by the time the result arrives.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertEquals("正在支付…", ((TextView) waiting.findViewById(R.id.tv_waiting_desc)).getText().toString());
		assertFalse(waiting.isShowing());
		assertTrue(chooser.isFinishing());
		// Channel 1 creates the order, reports the payment and has the receipt validated by the
		// server.
		assertTrue(f.server.calls().containsAll(Arrays.asList("createOrder", "payNotify", "validateReceipt")));
		// A validated receipt leaves no pending row to resend.
		assertTrue(DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
	}

	@Test
	public void payChannelFourQueriesTheOrder() {
		f.init().signIn();
		StandInPay.setNext(StandInPay.PAID);
		MiGamePlatform.getInstance().payChannel(f.game, 4, PayFixture.order("600"));
		String pay = f.awaitPay();
		assertTrue(pay, pay.matches("pay 52001 4 MG\\d+"));
		assertTrue(f.server.calls().contains("queryOrder"));
		// Channel 4 confirms by querying the order instead of validating a receipt.
		assertFalse(f.server.calls().contains("validateReceipt"));
		// payChannel names the channel itself, so no chooser is started.
		assertNull(shadowOf(f.game).getNextStartedActivity());
	}

	@Test
	public void unpaidPaymentsCancelOrFail() {
		f.init().signIn();
		// one pay plugin: no chooser; the billing page is closed
		MiGameSdk.getInstance().getPluginParams().getPayPlugins().remove(4);
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("600"));
		assertTrue(f.awaitPay().matches("pay 52003 1 MG\\d+"));
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f.game).getNextStartedActivity());

		StandInPay.setNext(StandInPay.FAILED);
		MiGamePlatform.getInstance().payChannel(f.game, 1, PayFixture.order("600"));
		// A failed billing still carries an order id in its pay line.
		assertTrue(f.awaitPay().matches("pay 52002 1 MG\\d+"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// a channel with no plugin
		MiGamePlatform.getInstance().payChannel(f.game, 4, PayFixture.order("600"));
		assertEquals("pay 52002 4 null", f.awaitPay());
	}

	@Test
	public void closingTheChooserCancels() {
		f.init().signIn();
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("600"));
		Activity chooser = chooser();
		chooser.findViewById(R.id.btn_purchase_close).performClick();
		// Closing before choosing gives channel -1 and no order id, and no order reaches the
		// server.
		assertEquals("pay 52003 -1 null", f.awaitPay());
		assertTrue(chooser.isFinishing());
		assertFalse(f.server.calls().contains("createOrder"));
	}

	@Test
	public void refusedWithoutPrivacyOrLoginOrForAVisitor() {
		// With privacy declined, the next pay fails at once with channel -1.
		f.init(false);
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("600"));
		assertEquals("pay 52002 -1 null", f.awaitPay());
		// Privacy is now accepted but nobody has signed in, so the pay is still refused.
		f.init();
		MiGamePlatform.getInstance().pay(f.game, PayFixture.order("600"));
		assertEquals("pay 52002 -1 null", f.awaitPay());
		MiGamePlatform.getInstance().loginVisitor(f.game, 100, "visitor-1");
		// The visitor login counts as done once the server has served its configs and the visitor
		// flag is stored.
		TestSupport.waitFor("visitor", () -> f.server.calls().contains("fetchConfigs") && com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false));
		MiGamePlatform.getInstance().payChannel(f.game, 1, PayFixture.order("600"));
		assertEquals("pay 52002 -1 null", f.awaitPay());
		// None of the three refusals got far enough to ask the server for purchase limits.
		assertFalse(f.server.calls().contains("queryPurchaseLimitsUrl"));
	}

	@Test
	public void storedReceiptsAreSentAgainAtTheNextInitAndOnlyAPaidOnePasses() throws Exception {
		f.init().signIn();
		StandInPay.setNext(StandInPay.PAID);
		MiGamePlatform.getInstance().payChannel(f.game, 1, PayFixture.order("600"));
		// The fourth field of the pay line is the order id.
		String paid = f.awaitPay().split(" ")[3];
		// No outcome is set for this purchase, so it ends unpaid.
		MiGamePlatform.getInstance().payChannel(f.game, 1, PayFixture.order("600"));
		String unpaid = f.awaitPay().split(" ")[3];
		// as PayProxy stores them before validation; the app stops before the answer
		PayDataManager.getInstance().recordPaySuccess(paid, 1, new JSONObject().put("orderId", paid));
		PayDataManager.getInstance().recordPaySuccess(unpaid, 1, new JSONObject().put("orderId", unpaid));
		// The new init resends each stored receipt. The paid order passes and its row is removed,
		// while the unpaid one stays with try_count 1.
		f.init();
		TestSupport.waitFor("receipts resent", () -> DBManagerOperation.queryAllSendPaySuccessRecord().size() == 1
				&& "1".equals(DBManagerOperation.queryAllSendPaySuccessRecord().get(0).get("try_count")));
		assertEquals(unpaid, DBManagerOperation.queryAllSendPaySuccessRecord().get(0).get("order_id"));
		int[] state = new int[1];
		PayDataManager.getInstance().queryOrder(1, unpaid, (channelId, code, orderId, description) -> state[0] = code);
		// 510056 is the state the test expects the server to report for the unpaid order.
		TestSupport.waitFor("order state", () -> state[0] == 510056);
	}

	@Test
	public void queryProductsGivesTheIdsAskedOrFails() {
		f.init();
		MiGamePlatform.getInstance().queryProducts(1, Arrays.asList("gem60", "gem300"));
		f.await("products 52011 [gem300, gem60]");
		MiGameSdk.getInstance().getPluginParams().getPayPlugins().remove(1);
		MiGamePlatform.getInstance().queryProducts(1, Arrays.asList("gem60"));
		// Without plugin 1 the query fails and no product map is given.
		f.await("products 520012 null");
	}
}
