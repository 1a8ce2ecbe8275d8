/*
 * Runs the SDK's login and HTTP layer against a GameServer that logs each call by name and can be
 * told to expire tokens. Each test is a fresh install: a new server, MiToken cleared, then start()
 * for an init with privacy accepted. The listener appends every login code and user to two lists
 * in step, so index i of one matches index i of the other. The Recorder tests call HttpSender
 * directly and check the result code and the thread the callback ran on.
 */
package com.xiaomi.mgp.sdk.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.SDKListener;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.GameServer;

/** The wire jobs of issue 4 (signInUser, auto-login by refresh token, expired-token retry) and the wire rules. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {

	private GameServer server;
	private Activity game;
	/**
	 * Stays null until the current init reports, and start() clears it before each init.
	 */
	private Integer initCode;
	private final List<Integer> loginCodes = new ArrayList<>();
	private final List<MiGameUser> loginUsers = new ArrayList<>();

	private final SDKListener listener = new SDKListener() {
		public void onInitResult(int code, String msg) {
			initCode = code;
		}

		public void onLoginResult(int code, MiGameUser user) {
			loginCodes.add(code);
			loginUsers.add(user);
		}

		public void onLogoutResult(int code, String msg) {
		}

		public void onPayResult(int res, int code, String msg) {
		}

		public void onQueryProductsResult(int code, Map<String, MiGameProduct> result) {
		}

		public void onShareResult(int code, String msg) {
		}

		public void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback cb) {
		}

		public void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback cb) {
		}
	};

	@Before
	public void setUp() {
		server = GameServer.start();
		MiToken.reset(); // the singletons outlive a test; each test is a fresh install
		game = start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A game start: a new game Activity, init, privacy accepted on its dialog the first time. */
	private Activity start() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		initCode = null;
		// The base URL is set before init so every request of this start goes to the test server.
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		MiGamePlatform.getInstance().init(activity, listener);
		// Either init answers at once or the privacy dialog shows first; the accept button is
		// clicked only in the second case.
		TestSupport.waitFor("init or privacy dialog", () -> initCode != null || ShadowDialog.getLatestDialog() != null);
		if (initCode == null) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The button is found by resource name through getIdentifier, not through the R class.
			dialog.findViewById(activity.getResources().getIdentifier("btn_apply_accepted", "id", activity.getPackageName()))
					.performClick();
		}
		TestSupport.waitFor("init result", () -> initCode != null);
		assertEquals(51810, (int) initCode);
		return activity;
	}

	private MiGameUser signIn(String gameUserId) {
		// This is the index the new result will land at, so earlier logins in the same test are
		// not mistaken for this one.
		int before = loginCodes.size();
		MiGamePlatform.getInstance().signInUser(gameUserId, "session-" + gameUserId, "Hero");
		TestSupport.waitFor("sign-in result", () -> loginCodes.size() > before);
		assertEquals(51001, (int) loginCodes.get(before));
		return loginUsers.get(before);
	}

	@Test
	public void signInUserLogsInTheServersUserForTheGameIdAndStoresTheToken() {
		MiGameUser user = signIn("game-42");

		assertTrue(user.getUserId() > 0);
		assertEquals(user.getUserId(), MiToken.getInstance().getUserId());
		// The token file exists after the sign-in.
		assertTrue(new java.io.File(game.getFilesDir(), ".miofficialgame").exists());
		// The same game id is the same server user; another id is another one.
		assertEquals(user.getUserId(), signIn("game-42").getUserId());
		assertNotEquals(user.getUserId(), signIn("game-43").getUserId());
	}

	@Test
	public void aSecondStartLogsInWithTheStoredTokenWithoutAScreen() throws Exception {
		MiGameUser first = signIn("game-7");
		String oldRefresh = MiToken.getInstance().getRefreshToken();

		// A new process: the token comes back from its file.
		Field instance = MiToken.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Activity again = start();
		MiGamePlatform.getInstance().login(again);
		TestSupport.waitFor("auto-login result", () -> {
			// Each poll advances the main looper's clock by 200 ms, so the auto-login's delayed
			// main-thread posts get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return loginCodes.size() == 2;
		});

		assertEquals(51001, (int) loginCodes.get(1));
		assertEquals(first.getUserId(), loginUsers.get(1).getUserId());
		assertTrue(server.calls().contains("refreshToken"));
		// The refresh call replaced the refresh token.
		assertNotEquals(oldRefresh, MiToken.getInstance().getRefreshToken());
		// The login happened silently, with no login activity started.
		assertNull("no login screen", shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void anExpiredAccessTokenIsRefreshedAndTheCallRetriedOnce() {
		signIn("game-9");
		String oldToken = MiToken.getInstance().getServerToken();
		// The server answers queryAccountBindV3 once with an expired token, as the two calls
		// counted below show.
		server.set("expireToken", "queryAccountBindV3");
		final JSONObject[] result = new JSONObject[1];

		UserDataManager.getInstance().queryBindData(true, new BindDataQueryListener() {
			public void onBindDataQuerySuccess(int code, JSONObject data, String desc) {
				result[0] = data;
			}

			public void onBindDataQueryFailed(int code, String msg) {
				// A failure also ends the wait, but the empty object has no bindlist, so the next
				// assertion fails.
				result[0] = new JSONObject();
			}
		});
		TestSupport.waitFor("bind list", () -> result[0] != null);

		assertEquals(22, result[0].optJSONArray("bindlist").optJSONObject(0).optInt("channelId"));
		List<String> calls = server.calls();
		assertEquals(2, Collections.frequency(calls, "queryAccountBindV3"));
		// A token refresh happened after the first bind query.
		assertTrue(calls.toString(), calls.lastIndexOf("refreshToken") > calls.indexOf("queryAccountBindV3"));
		assertNotNull(server.calls().toString(), MiToken.getInstance());
		assertNotEquals(oldToken, MiToken.getInstance().getServerToken());
	}

	/** Records the listener's answer and the thread it came on. */
	private static class Recorder implements HttpListener {
		/**
		 * code is set last in done, so a waiter that sees it non-null also sees data and onMain
		 * already set.
		 */
		Integer code;
		JSONObject data;
		boolean onMain;

		public void onSuccess(int code, JSONObject data, String description) {
			this.data = data;
			done(code);
		}

		public void onFailed(int code, String description) {
			done(code);
		}

		private void done(int code) {
			// True when the callback runs on the main looper's thread, which every test here
			// requires.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			this.code = code;
		}
	}

	private Recorder post(String url, JSONObject body) {
		Recorder recorder = new Recorder();
		// The wait below also covers a callback that is delivered after sendSynPost returns.
		HttpSender.sendSynPost(url, body, recorder);
		TestSupport.waitFor(url, () -> recorder.code != null);
		return recorder;
	}

	@Test
	public void aFailingEnvelopeOrTransportGivesOnFailedOnTheMainThread() throws Exception {
		Recorder bad = post(UrlPath.getInstance().getVerifyCode(), new JSONObject().put("mobile", "12"));
		// The server refuses mobile "12" with code 7001 in its envelope, and that reaches the
		// listener through onFailed.
		assertEquals(7001, (int) bad.code);
		assertTrue(bad.onMain);

		Recorder good = post(UrlPath.getInstance().getVerifyCode(), new JSONObject().put("mobile", "13900000001"));
		// A success envelope gives code 1 and its data, which here echoes the number.
		assertEquals(1, (int) good.code);
		assertEquals("13900000001", good.data.optString("mobile"));
		assertTrue(good.onMain);

		server.stop();
		Recorder down = post(UrlPath.getInstance().getVerifyCode(), new JSONObject().put("mobile", "13900000001"));
		// With the server stopped, the transport fails and the listener gets -1.
		assertEquals(-1, (int) down.code);
		assertTrue(down.onMain);
		// The synchronous variant returns null and calls no listener.
		assertNull(HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), new JSONObject()));
	}

	@Test
	public void aPreLoginCallReachesTheServerWithoutAToken() {
		assertNull(MiToken.getInstance());
		String configs = HttpSender.httpSyncPost(UrlPath.getInstance().fetchConfigs(), new JSONObject());
		// fetchConfigs works before any login, and its answer carries a loginConfig section.
		assertTrue(configs, configs.contains("loginConfig"));
	}

	@Test
	public void anExpiredRefreshTokenEndsTheRetryAndDropsTheToken() {
		signIn("game-11");
		server.set("expireToken", "queryAccountBindV3");
		server.set("expireRefresh", true);

		Recorder recorder = post(UrlPath.getInstance().queryAccountBindV3(), new JSONObject());

		// With the refresh token also expired, the result is 2009, the token is dropped and the
		// call is not retried.
		assertEquals(2009, (int) recorder.code);
		assertTrue(recorder.onMain);
		assertNull(MiToken.getInstance());
		assertEquals(1, Collections.frequency(server.calls(), "queryAccountBindV3"));
	}
}
