/*
 * Three payment outcomes, each with the channel id and a message; failure and cancel carry an int
 * result instead of the receipt.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import org.json.JSONObject;

/**
 * How a pay plugin reports its payment. On success, result is the channel's receipt and carries
 * "orderId".
 */
public interface OnPurchasePayCallback {

    void onPaymentSuccess(int channelId, JSONObject result, String msg);

    void onPaymentFailed(int channelId, int result, String msg);

    void onPaymentCancel(int channelId, int result, String msg);
}
