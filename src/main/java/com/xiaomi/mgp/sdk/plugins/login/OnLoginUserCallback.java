/*
 * Three outcomes of a plugin login, each with the channel id and a code; only success also carries
 * a JSON result.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

/**
 * The result of a login plugin's login, reported with the plugin's channel id.
 */
public interface OnLoginUserCallback {

    void onLoginUserSuccess(int channelId, int code, JSONObject result);

    void onLoginUserFailed(int channelId, int code);

    void onLoginUserCancel(int channelId, int code);
}
