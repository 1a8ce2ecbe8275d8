/*
 * One Robolectric test covers the privacy consent dialog shown at init and how often acceptance is
 * reported to the server. A decline must end init without storing an answer, so the next init
 * shows a new dialog. Acceptance sends the first report, and later calls to
 * CnConfigsManager.updatePrivacyStatus add reports up to a limit of two. Progress is read from the
 * privacy_update_count preference, and the server's call log gives a second count that must agree.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.app.Dialog;

import com.xiaomi.mgp.sdk.GameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.TestSupport;
import com.xiaomi.mgp.sdk.plugins.protection.hb.SdkUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

	/**
	 * Reads the report counter with a default of 0, so preferences that have never been written
	 * count as no reports.
	 */
	private static int reported() {
		return SharedPreferencesUtil.getInstance().getInt("privacy_update_count", 0);
	}

	@Test
	public void declineAsksAgainAndAcceptIsReportedAtMostTwice() {
		GameServer server = GameServer.start();
		MiGameSdk.getInstance().setServerBaseUrl(server.baseUrl());
		// A plain activity with an explicit init, so the test itself answers the first consent
		// dialog rather than having a helper accept it.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GameListener first = new GameListener();
		MiGamePlatform.getInstance().init(game, first);
		Dialog declined = ShadowDialog.getLatestDialog();
		declined.findViewById(R.id.btn_apply_decline).performClick();
		TestSupport.waitFor("declined init", () -> first.initCode != null);
		assertFalse(declined.isShowing());
		// The default here is true, so reading false shows a false value was actually written.
		assertFalse(SharedPreferencesUtil.getInstance().getBoolean("privacy_accept_state", true));

		// a decline is not kept as an answer: the next init asks again
		GameListener second = new GameListener();
		// A second init on the same activity and SDK singleton; assertNotSame shows it built a new
		// dialog rather than reusing the declined one.
		MiGamePlatform.getInstance().init(game, second);
		Dialog asked = ShadowDialog.getLatestDialog();
		assertNotSame(declined, asked);
		asked.findViewById(R.id.btn_apply_accepted).performClick();
		TestSupport.waitFor("first report", () -> reported() == 1);

		// each later login reports the consent again (CnUserRouter), up to two reports in all
		CnConfigsManager.getInstance().updatePrivacyStatus(true);
		TestSupport.waitFor("second report", () -> reported() == 2);
		CnConfigsManager.getInstance().updatePrivacyStatus(true);
		// The third update has nothing to wait for, so the test waits until the SDK's thread pool
		// has no active or queued task and then checks the count is still 2.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) SdkUtils.getThreadPool();
		TestSupport.waitFor("pool idle", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		assertEquals(2, reported());
		// The server's call log must also hold exactly two reportPrivacyUrl calls, matching the
		// stored counter.
		assertEquals(2, Collections.frequency(server.calls(), "reportPrivacyUrl"));
	}
}
