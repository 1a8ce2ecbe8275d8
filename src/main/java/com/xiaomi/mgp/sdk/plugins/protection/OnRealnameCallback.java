/*
 * Failure also says whether a processing condition was triggered (isProcessCondTriggered).
 */
package com.xiaomi.mgp.sdk.plugins.protection;

/**
 * The answer of RealnameProxy.verifyUserRealname: the user may go on (login or pay), or not.
 */
public interface OnRealnameCallback {

    void onRealnameSuccess();

    void onRealnameFailed(boolean isProcessCondTriggered);
}
