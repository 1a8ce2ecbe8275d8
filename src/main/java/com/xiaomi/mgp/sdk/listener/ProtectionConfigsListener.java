/*
 * Protection config callback: JSON data and description on success, with no code; code and message
 * on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of fetching the real-name and minor protection configs.
 */
public interface ProtectionConfigsListener {
    void onFetchProtectionConfigsSuccess(JSONObject data, String desc);

    void onFetchProtectionConfigsFailed(int code, String msg);
}
