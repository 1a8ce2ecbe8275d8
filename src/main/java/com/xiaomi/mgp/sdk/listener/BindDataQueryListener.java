/*
 * Callback for a bound-accounts query: code, JSON data and description on success; code and
 * message on failure.
 */
package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * Result of a query for the accounts bound to the user.
 */
public interface BindDataQueryListener {
    void onBindDataQuerySuccess(int code, JSONObject data, String desc);

    void onBindDataQueryFailed(int code, String msg);
}
