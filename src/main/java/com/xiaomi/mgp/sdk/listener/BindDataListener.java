/*
 * Bind request callback: code, data and text on success; code and message on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of an account bind request.
 */
public interface BindDataListener {
    void onBindDataSuccess(int code, JSONObject data, String desc);

    void onBindDataFailed(int code, String msg);
}
