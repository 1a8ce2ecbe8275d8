/*
 * Gets the plugin id and order before a purchase, and the plugin id, result, order code and order
 * id after.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.app.Activity;

/**
 * The purchase router (ipayRouter in osdk_plugins.json): it is told before a purchase starts and
 * when it ends.
 */
public interface IPurchaseListener {

    void onPurchasePreparing(Activity activity, int plugInId, MiGameOrder order);

    void onPurchaseCompleted(int plugInId, int res, int orderCode, String orderId);
}
