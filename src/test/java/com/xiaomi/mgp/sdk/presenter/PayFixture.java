/*
 * Acts as the SDK listener for the pay, purchase-limit and share tests. Every callback becomes one
 * string line appended to results, and the await helpers poll that list through
 * TestSupport.waitFor. The constructor starts a GameServer. init builds a game Activity, points
 * the SDK at that server and answers the privacy dialog. signIn logs a game user in, so the order
 * is: construct, then init, then signIn when a session is needed. The owning test must stop the
 * server.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.Dialog;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.GameServer;

/** The pay and share tests' game: the server stand-in, the SDK set up on a game activity, the results it gets. */
class PayFixture implements SDKListener {
	final GameServer server;
	/**
	 * The list only grows. await only checks that a line is present, so a line from an earlier
	 * step also satisfies a later wait for the same text.
	 */
	final List<String> results = new ArrayList<>();
	Activity game;
	/**
	 * Counts the pay lines awaitPay has already returned. After two pays it is 2, and the next
	 * call waits for a third.
	 */
	private int paysSeen;

	PayFixture() throws Exception {
		server = GameServer.start();
		// The reset runs only once an earlier init in this JVM has set an application, so the
		// first fixture of a run skips it.
		if (MiGameSdk.getInstance().getApplication() != null) {
			MiToken.reset(); // a fresh install: no session kept in memory by an earlier test of this JVM
		}
	}

	/** init, answering the privacy dialog when it shows. */
	PayFixture init(boolean accept) {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		MiGamePlatform.getInstance().init(game, this);
		// Runs the work init posted to the main thread, so any privacy dialog is already showing
		// when it is looked up.
		ShadowLooper.idleMainLooper();
		Dialog privacy = ShadowDialog.getLatestDialog();
		// With no dialog showing, init goes on without one and no button is clicked.
		if (privacy != null && privacy.isShowing()) {
			privacy.findViewById(accept ? R.id.btn_apply_accepted : R.id.btn_apply_decline).performClick();
		}
		// 51810 is the result the tests expect after accepting, and 51812 after declining.
		await(accept ? "init 51810" : "init 51812");
		return this;
	}

	PayFixture init() {
		return init(true);
	}

	PayFixture signIn() {
		MiGamePlatform.getInstance().signInUser("game-user-1", "session-1", "player");
		await("login 51001");
		return this;
	}

	void await(String result) {
		TestSupport.waitFor(result, () -> results.contains(result));
	}

	/** The next pay result: "pay res channel orderId". */
	String awaitPay() {
		// Waits until there are more pay lines than were already returned, then takes the first
		// unseen one in arrival order and counts it.
		TestSupport.waitFor("pay result", () -> results.stream().filter(r -> r.startsWith("pay ")).count() > paysSeen);
		return results.stream().filter(r -> r.startsWith("pay ")).skip(paysSeen++).findFirst().get();
	}

	static MiGameOrder order(String money) {
		MiGameOrder order = new MiGameOrder();
		order.setProductId("gem60");
		order.setProductName("60 gems");
		order.setProductDesc("a bag of gems");
		order.setMoney(money);
		order.setCurrencyType("CNY");
		order.setCpOrderId("cp-1");
		order.setCpTransparent("t");
		return order;
	}

	@Override
	public void onInitResult(int code, String msg) {
		results.add("init " + code);
	}

	@Override
	public void onLoginResult(int code, MiGameUser user) {
		results.add("login " + code);
	}

	/**
	 * Logout and visitor callbacks add no line, so no await can wait on them.
	 */
	@Override
	public void onLogoutResult(int code, String msg) {
	}

	@Override
	public void onPayResult(int res, int code, String msg) {
		// In the pay tests, code is the channel and msg is the order id, or null when there is
		// none. So "pay 52001 1 MG…" reads as result, channel, order.
		results.add("pay " + res + " " + code + " " + msg);
	}

	@Override
	public void onQueryProductsResult(int code, Map<String, MiGameProduct> result) {
		// Sorting the keys makes the line independent of map order. gem60 and gem300 always print
		// as [gem300, gem60], because '3' sorts before '6'.
		results.add("products " + code + " " + (result == null ? null : new TreeSet<>(result.keySet())));
	}

	@Override
	public void onShareResult(int code, String msg) {
		results.add("share " + code + " " + msg);
	}

	@Override
	public void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback callback) {
	}

	@Override
	public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
	}
}
