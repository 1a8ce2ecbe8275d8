package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	public void shareGoesToTheChannelsPluginOrFails() {
		f.init();
		MiGamePlatform.getInstance().share(f.game, new MiGameShareParams());
		f.await("share 53002 share channel 1009 is not supported");

		MiGameSdk.getInstance().getPluginParams().getSharePlugins().put(7, new IShare() {
			@Override
			public void init(Activity activity, SDKConfigurations configurations) {
			}

			@Override
			public void share(Activity activity, MiGameShareParams params, ShareProxy.OnShareListener listener) {
				listener.onShareFinished(53001, "shared");
			}
		});
		MiGamePlatform.getInstance().shareChannel(f.game, 7, new MiGameShareParams());
		f.await("share 53001 shared");
	}
}
