/*
 * Login or refresh callback: code, JSON data and description on success; code and description on
 * failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of a login or token refresh request.
 */
public interface LoginDataListener {
    void onLoginDataSuccess(int code, JSONObject data, String desc);

    void onLoginDataFailed(int code, String desc);
}
