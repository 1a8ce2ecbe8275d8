/*
 * Passed with onGenerateVisitorResult; the game answers through it once registration ends.
 */
package com.xiaomi.mgp.sdk;

/**
 * The game answers a visitor registration with the outcome and its own user id.
 */
public interface OnVisitorRegisterCallback {
    void onVisitorRegisterFinished(boolean result, String callbackInfo);
}
