/*
 * One Robolectric test follows the heartbeats a verified adult's login starts, as recorded by the
 * GameServer. The first beat is type 0 and carries the server's time stamp, which the SDK stores.
 * After 300 seconds on the main looper a type 1 beat sends back that stamp. Stopping the activity
 * sends type 2 and stops HeartbeatService, and resuming it sends type 0 again with the service
 * running.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.protection.hb.service.HeartbeatService;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The anti-addiction heartbeat (HeartbeatService), started by an approved login, and HbAlCallback. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

	/** The beat the server stand-in got from this user, with the time stamp it answered. */
	private static JSONObject beat(Fixture f, int index) {
		// Gives null until the server has recorded a beat at that index, so callers can poll it.
		List<JSONObject> beats = f.server.heartbeats("100001");
		return beats.size() <= index ? null : beats.get(index);
	}

	/**
	 * Waits for the beat at index, then asserts its heartbeatType.
	 */
	private static JSONObject awaitBeat(Fixture f, int index, int type) throws Exception {
		TestSupport.waitFor("beat " + index, () -> beat(f, index) != null);
		assertEquals(type, beat(f, index).getInt("heartbeatType"));
		return beat(f, index);
	}

	@Test
	public void beatsOnlineThenPlayingAndStopsInTheBackground() throws Exception {
		Fixture f = new Fixture("heartbeat", true);
		assertEquals(51001, f.signInVerified("hb", "钱七", RealnameLoginTest.ADULT));
		JSONObject online = awaitBeat(f, 0, 0);
		assertEquals("biz2882301", online.getString("bizId"));
		assertEquals(2, online.getInt("visitor"));
		assertFalse(online.getString("di").isEmpty());
		long stamp = online.getLong("serverTimeStamp");
		// The SDK stores the stamp the server answered; the next beat must send this value back.
		TestSupport.waitFor("time stamp", () -> SharedPreferencesUtil.getInstance().getLong("server_time_stamp", 0) == stamp);

		ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
		assertEquals(stamp, awaitBeat(f, 1, 1).getLong("lastServerTimeStamp"));

		// Pausing and stopping the activity is what puts the game in the background here.
		f.controller.pause().stop();
		awaitBeat(f, 2, 2);
		assertFalse(HeartbeatService.get().isRunning());

		f.controller.start().resume();
		awaitBeat(f, 3, 0);
		assertTrue(HeartbeatService.get().isRunning());
	}
}
