/*
 * Implements SDKListener for the tests. Each callback stores its arguments in public fields, and
 * the tests poll these with TestSupport.waitFor; null means nothing has been reported yet. The
 * static helpers are used in order: start sets up the SDK on a GameServer and accepts the privacy
 * dialog; phoneLogin completes the SMS dialogs; passLoading lets the loading dialog deliver the
 * login result.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

/** The game's side in the tests: records what the SDK reports, and starts the SDK. */
public class GameListener implements SDKListener {
	/**
	 * The fields are Integer so that null marks a callback not yet made. They are never reset, so
	 * each test uses a new listener.
	 */
	public Integer initCode, loginCode, logoutCode, linkCode;
	/**
	 * Both the login and the link callbacks set this field, so it holds whichever came last.
	 */
	public MiGameUser user;
	public String logoutMsg;
	public OnVisitorLinkCallback linkCallback;

	/** A game activity with the SDK set up on the stand-in server and the privacy terms accepted. */
	public static Activity start(GameServer server, final GameListener listener) {
		MiToken.reset(); // a fresh install: no token left in memory by an earlier test of this JVM
		// The base URL is set before init, so that every request the SDK makes goes to this
		// server.
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MiGamePlatform.getInstance().init(game, listener);
		// The first init shows the privacy dialog and reports nothing until it is accepted.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_apply_accepted).performClick();
		TestSupport.waitFor("init", () -> listener.initCode != null);
		// the phone plugin is ready once its login config is fetched and stored
		TestSupport.waitFor("login config", () -> new File(game.getFilesDir(), ".file_channels_config").exists());
		// The condition is always true, so this idles the main looper once more and runs whatever
		// the config step queued.
		TestSupport.waitFor("idle", () -> true);
		return game;
	}

	/** Logs in on the phone plugin's screens (SMS code), started from {@code from}. */
	public static void phoneLogin(Activity from, final GameServer server, final String mobile) {
		// The current code is kept so that the wait below needs a newly issued one. For example,
		// if an earlier login of this number left 111111, the wait continues until the server
		// holds a different code.
		final String before = server.verifyCode(mobile);
		TestSupport.open(from);
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.et_phone_input)).setText(mobile);
		phone.findViewById(R.id.btn_sign_in).performClick();
		// Sign-in sends the code request from a worker thread, so this polls the server until the
		// new code exists.
		TestSupport.waitFor("verify code", () -> server.verifyCode(mobile) != null && !server.verifyCode(mobile).equals(before));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mp_verifycode_edit)).setText(server.verifyCode(mobile));
	}

	/** The login result waits behind the loading dialog for 2.5 s of the main looper's clock. */
	public static void passLoading(Activity game) {
		TestSupport.waitFor("loading dialog", () -> game.getFragmentManager().findFragmentByTag("mi_loading") != null);
		// 2500 ms of simulated main-looper time lets the whole loading sequence run. UserLoginTest
		// steps through the same time in two parts to see the states in between.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onInitResult(int code, String msg) {
		initCode = code;
	}

	@Override
	public void onLoginResult(int code, MiGameUser user) {
		loginCode = code;
		this.user = user;
	}

	@Override
	public void onLogoutResult(int code, String msg) {
		logoutCode = code;
		logoutMsg = msg;
	}

	@Override
	public void onPayResult(int res, int code, String msg) {
	}

	@Override
	public void onQueryProductsResult(int code, Map<String, MiGameProduct> result) {
	}

	@Override
	public void onShareResult(int code, String msg) {
	}

	@Override
	public void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback callback) {
	}

	@Override
	public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback) {
		// The link result also hands back a callback, which a test calls later to finish the link.
		linkCode = code;
		this.user = user;
		linkCallback = callback;
	}
}
