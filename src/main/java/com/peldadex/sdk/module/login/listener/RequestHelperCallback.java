/*
 * The two requests answer through the OnRequestListener passed with them; requestBrowseWeb takes
 * the page's params as JSON and a request code instead.
 */
package com.peldadex.sdk.module.login.listener;

import org.json.JSONObject;

/**
 * Registered by the host through LoginModule.registerRequestHelper; it does the module's HTTP
 * requests and opens its web pages.
 */
public interface RequestHelperCallback {
    void requestBrowseWeb(String url, JSONObject params, int requestCode);

    void requestVerifyCode(String mobile, String areaCode, OnRequestListener listener);

    void requestCheckPhone(String mobile, String verifyCode, OnRequestListener listener);
}
