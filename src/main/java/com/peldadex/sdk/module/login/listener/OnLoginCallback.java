/*
 * Three outcome callbacks for a login. Each carries the channel code and an extra string; success
 * also carries the user data as JSON.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * The result of LoginModule.login. from is the auth channel (23001, 23002, 23003), or -1 when the
 * module was not initialised.
 */
public interface OnLoginCallback {
    void onLoginCancel(int from, String extra);

    void onLoginFailed(int from, String errorMessage, String extra);

    void onLoginSuccess(int from, JSONObject userInfo, String extra);
}
