/*
 * The fields are package-private so Connection fills them. Before a request they read
 * REQUEST_ERROR, code -1 and an empty object, and the data is never null.
 */
package com.xiaomi.mgp.sdk.utils.net;

import org.json.JSONObject;

/**
 * Outcome of a request: the transport status, the reply's code and its (decrypted) data.
 */
public class RequestResult {

    NetworkSuccessStatus mStatus = NetworkSuccessStatus.REQUEST_ERROR;
    int mApiCode = -1;
    String mMessage;
    JSONObject mResponseJson = new JSONObject();

    public NetworkSuccessStatus getStatus() {
        return mStatus;
    }

    public int getmApiCode() {
        return mApiCode;
    }

    public JSONObject getmResponseJson() {
        return mResponseJson;
    }

    /**
     * Used by Connection's debug log.
     */
    @Override
    public String toString() {
        return "RequestResult{status=" + mStatus + ", code=" + mApiCode + ", msg=" + mMessage
                + ", data=" + mResponseJson + "}";
    }
}
