/*
 * Gets a usable activity to start screens from, and the page's DataAction.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;

/**
 * Receives the user's choice on a page opened by ActionTransfor.post_action_request.
 */
public interface ActionTransforCallback {
    void onAction(Activity activity, DataAction action);
}
