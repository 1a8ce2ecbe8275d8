/*
 * Passes data through unchanged and never refreshes, returning null; with execute(jo, true), an
 * expired-token reply would end as onFailed(2003).
 */
package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONObject;

/**
 * Plain JSON both ways (no encryption, no envelope data to decrypt); used with execute(jo, false).
 */
public class ConnectionTar extends Connection {

    @Override
    public String createV3RequestParams(JSONObject payload) {
        return payload.toString();
    }

    @Override
    public String parseV3Response(String responseData) {
        return responseData;
    }

    @Override
    public String refreshToken2Token() {
        return null;
    }
}
