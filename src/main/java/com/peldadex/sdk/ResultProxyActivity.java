/*
 * Bridge activity: onCreate asks VisitorManager to link, and the overridden startActivityForResult
 * records whether a screen was launched. If none was, the activity closes at once. Otherwise it
 * waits for onActivityResult, forwards the result and closes.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.VisitorManager;

/**
 * An invisible Activity that opens the account-bind screen for the tourist "userId" and hands
 * its result to MiGameSdk.onActivityResult, which the game's activity does not do.
 */
public class ResultProxyActivity extends Activity {
	private boolean started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VisitorManager.getInstance().linkVisitor(this, getIntent().getStringExtra("userId"), Constants.RequestCode.ACQUIRE_USER_REQUEST);
		// MiGame opens nothing without a login.
		if (!started) {
			finish();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		started = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
