/*
 * Holds one pending request in static fields. A second post_action_request made before the result
 * arrives replaces the first callback and requester, and the first callback is then never
 * answered.
 */
package com.xiaomi.mgp.sdk.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a page in another activity and hands the user's choice back. post_action_request starts
 * the activity with the view key (ViewsClassKey.CLASS_KEY) and the action's data as extras and
 * keeps the callback; the page reports through post_action_result, which answers the callback
 * with the activity that asked, so that it can start the next screen.
 */
public class ActionTransfor {

    public enum ActionResult {
        ACTION_FORWARD,
        ACTION_OK,
        ACTION_CANCEL
    }

    private static ActionTransforCallback sCallback;
    private static Activity sRequester;

    public static void post_action_request(Activity activity, String viewKey, Class<?> activityClass,
                                           DataAction action, ActionTransforCallback callback) {
        sCallback = callback;
        sRequester = activity;
        Intent intent = new Intent(activity, activityClass);
        intent.putExtras(action.getData());
        intent.putExtra(ViewsClassKey.CLASS_KEY, viewKey);
        activity.startActivity(intent);
    }

    /**
     * Called by the page with action.result set; the kept callback is answered once.
     */
    public static void post_action_result(Activity activity, DataAction action) {
        // Both fields are taken and cleared before the callback runs. A callback that posts a new
        // request therefore keeps it, and a second result for the same request finds no callback
        // and is dropped.
        ActionTransforCallback callback = sCallback;
        Activity requester = sRequester;
        sCallback = null;
        sRequester = null;
        if (callback == null) {
            return;
        }
        // A finishing requester cannot start the next screen, so the reporting activity stands in
        // for it.
        if (requester == null || requester.isFinishing()) {
            requester = activity;
        }
        callback.onAction(requester, action);
    }
}
