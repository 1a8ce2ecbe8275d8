/*
 * Result callbacks the game implements. Most pass a code with a message, a user, a product map or
 * a payment triple. The two visitor callbacks also hand the game a callback to answer through.
 */
package com.xiaomi.mgp.sdk;

import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.Map;

/**
 * The game's result sink: MiGameSdk hands every SDK result to the listener given to init.
 */
public interface SDKListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, MiGameUser user);

    void onLogoutResult(int code, String msg);

    void onPayResult(int res, int code, String msg);

    void onQueryProductsResult(int code, Map<String, MiGameProduct> result);

    void onShareResult(int code, String msg);

    void onGenerateVisitorResult(boolean isRecent, OnVisitorRegisterCallback callback);

    void onLinkVisitorResult(int code, MiGameUser user, OnVisitorLinkCallback callback);
}
