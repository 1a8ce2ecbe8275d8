/*
 * Test harness for the protection tests. Its constructor resets the token and the minor report
 * service, turns on the server's login checks and applies extra settings. It then points the SDK
 * at the server, builds and starts a game activity, runs init, accepts the privacy dialog, and
 * waits for the real-name strategy to be stored. The instance methods sign users in and read login
 * results, and the static ones find, click and fill the dialogs. idOfAge builds identity numbers
 * with a valid check character for any age.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.MinorReportService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.GameServer;

/** The game for the protection tests: the server stand-in with a real-name strategy, the SDK set up, login and the real-name form. */
class Fixture {
	final GameServer server = GameServer.start();
	/**
	 * Filled by onPayResult with its res argument; null until a payment result arrives.
	 */
	Integer payCode;
	final GameListener listener = new GameListener() {
		@Override
		public void onPayResult(int res, int code, String msg) {
			payCode = res;
		}
	};
	/**
	 * Kept so tests can pause, stop and resume the game activity.
	 */
	ActivityController<Activity> controller;
	Activity game;

	/** Settings as name, value pairs; login checks are on. */
	Fixture(Object... settings) {
		// a fresh start: no token of an earlier test's server, no report running from an earlier test
		MiToken.reset();
		MinorReportService.get().stop();
		server.set("loginCheckEnable", true);
		server.set("loginCheckMust", true);
		server.set("loginCheckDialog", true);
		for (int i = 0; i < settings.length; i += 2) {
			server.set((String) settings[i], settings[i + 1]);
		}
		// Must come before init so that init's requests go to this test's server.
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		controller = Robolectric.buildActivity(Activity.class).setup();
		game = controller.get();
		MiGamePlatform.getInstance().init(game, listener);
		// Accepts the consent dialog that init shows; without this the init result never arrives.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply_accepted).performClick();
		TestSupport.waitFor("init", () -> listener.initCode != null);
		// The real-name strategy is fetched after init; waiting until realname_bizId is non-empty
		// keeps login checks from running before it is stored.
		TestSupport.waitFor("strategy", () -> !SharedPreferencesUtil.getInstance().getString("realname_bizId").isEmpty());
	}

	void signIn(String user) {
		// Cleared first so that awaitLogin waits for this sign-in's result and not one left from
		// an earlier login.
		listener.loginCode = null;
		MiGamePlatform.getInstance().signInUser(user, "session-" + user, user);
	}

	int awaitLogin() {
		TestSupport.waitFor("login result", () -> listener.loginCode != null);
		return listener.loginCode;
	}

	/** The last shown dialog that is showing and holds the view. */
	static Dialog dialog(int viewId) {
		// The loop never breaks, so the last matching dialog in shown order wins; the one-element
		// array lets the lambda store its find.
		Dialog[] found = new Dialog[1];
		TestSupport.waitFor("dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(viewId) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static void click(int viewId) {
		dialog(viewId).findViewById(viewId).performClick();
	}

	/** Fills the real-name form and submits it. */
	static Dialog submit(String name, String idNumber) {
		Dialog auth = dialog(R.id.et_user_name);
		((EditText) auth.findViewById(R.id.et_user_name)).setText(name);
		((EditText) auth.findViewById(R.id.et_credentials_no)).setText(idNumber);
		auth.findViewById(R.id.btn_auth_submit).performClick();
		return auth;
	}

	/** Signs a new user in and completes the real-name form; gives the login result. */
	int signInVerified(String user, String name, String idNumber) {
		signIn(user);
		click(R.id.btn_apply_accepted);
		submit(name, idNumber);
		return awaitLogin();
	}

	/** The url of the page the game was sent to. */
	String nextPage() {
		TestSupport.waitFor("page", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals("com.xiaomi.mgp.sdk.activity.WebviewActivity", intent.getComponent().getClassName());
		return intent.getStringExtra("url").substring(server.baseUrl().length() + 1);
	}

	/** An identity card number (with its check digit) of someone this many years and a month old. */
	static String idOfAge(int years) {
		String s = "110105" + LocalDate.now().minusYears(years).minusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * w[i];
		}
		return s + "10X98765432".charAt(sum % 11);
	}
}
