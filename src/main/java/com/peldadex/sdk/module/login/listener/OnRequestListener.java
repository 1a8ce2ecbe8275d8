/*
 * Each result comes with a status code and a message; the verify-code and phone-check results also
 * carry the JSON response.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * The results of the requests a RequestHelperCallback makes.
 */
public interface OnRequestListener {
    void onVerifyCodeFinished(int code, JSONObject res, String msg);

    void onCheckPhoneFinished(int code, JSONObject res, String msg);

    void onBrowseWebFinished(int code, String msg);
}
