/*
 * onFailed also carries transport and parse failures, which come with code -1 and no data.
 */
package com.xiaomi.mgp.sdk.utils;

import org.json.JSONObject;

/**
 * Result of one server call, called on the main thread: onSuccess when the reply code is 1 (data is
 * the reply's decrypted data), onFailed otherwise.
 */
public interface HttpListener {

    void onSuccess(int code, JSONObject data, String description);

    void onFailed(int code, String description);
}
