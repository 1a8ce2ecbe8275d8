/*
 * Passed with onLinkVisitorResult; the game answers through it.
 */
package com.xiaomi.mgp.sdk;

/**
 * The game answers a visitor link with the outcome and its own user id.
 */
public interface OnVisitorLinkCallback {
    void onVisitorLinkFinished(boolean result, String callbackInfo);
}
