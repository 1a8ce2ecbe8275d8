/*
 * Passes each activity result on in a fixed order: to the user plugin first, then to the pay
 * plugin. Only for the account-link request code does it also build a result for MiGameSdk. The
 * lifecycle methods are empty.
 */
package com.xiaomi.mgp.sdk;

import android.content.Intent;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * Registered by init: hands activity results on to the user and pay plugins, and the result of
 * the account-link screen (request 51804) to the user listeners.
 */
public class SDKActivityListener implements IGameActivityListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RequestCode.ACQUIRE_USER_REQUEST) {
            // A screen closed without a result counts as a cancel (50003).
            int code = data == null ? 50003 : data.getIntExtra("code", 50003);
            // The extra is cast to MiGameUser, and a missing extra gives null. resultCode goes on
            // unchanged next to the decoded code; for example, a screen closed with no data gives
            // code 50003 and user null.
            MiGameUser user = data == null ? null : (MiGameUser) data.getSerializableExtra("data");
            MiGameSdk.getInstance().onVisitorAcquireUserCompleted(code, resultCode, user);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
