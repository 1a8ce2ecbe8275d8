/*
 * Runs three shares in a row on one fixture. With no outcome set, the share page counts as closed
 * (53003). After StandInShare.setNext(SHARED) the share succeeds (53001). Channel 4 is refused as
 * not supported (53002). Each message text is matched exactly.
 */
package com.xiaomi.mgp.sdk.presenter;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInShare;

/** MiGamePlatform.share / shareChannel through ShareProxy. */
@RunWith(RobolectricTestRunner.class)
public class ShareProxyTest {

	private final PayFixture f;

	public ShareProxyTest() throws Exception {
		f = new PayFixture();
	}

	@After
	public void stop() {
		f.server.stop();
	}

	@Test
	public void shareGoesToTheConfiguredChannelOrFails() {
		f.init();
		MiGamePlatform.getInstance().share(f.game, new MiGameShareParams());
		f.await("share 53003 the player closed the share page");

		StandInShare.setNext(StandInShare.SHARED);
		MiGamePlatform.getInstance().share(f.game, new MiGameShareParams());
		f.await("share 53001 shared");

		MiGamePlatform.getInstance().shareChannel(f.game, 4, new MiGameShareParams());
		f.await("share 53002 share channel 4 is not supported");
	}
}
