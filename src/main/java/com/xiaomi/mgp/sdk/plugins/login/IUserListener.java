/*
 * Hooks of a user router: start and finish events for acquiring and for logging in a user (finish
 * carries a state code, an event code and the user), visitor login with a channel and game user
 * id, center module clicks, privacy requests answered by callback, and init and destroy.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.mgp.sdk.listener.OnRequestPrivacyCallback;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * The user router named under "iuserRouter" in osdk_plugins.json. MiGameSdk hands every user
 * event to each registered listener.
 */
public interface IUserListener {

    void onAcquireUserFinished(int stateCode, int eventCode, MiGameUser user);

    void onAcquireUserStart(Activity activity);

    void onCenterModuleClicked(Activity activity, CenterModel module);

    void onDestory();

    void onInit();

    void onLoginUserFinished(int stateCode, int eventCode, MiGameUser user);

    void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener);

    void onLoginVisitor(Activity activity, int channelId, String cpUserId);

    void onRequestPrivacy(Context context, OnRequestPrivacyCallback callback);
}
