/*
 * Reports whether the user accepted or declined the real-name notice.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * The choices of the real-name notice (SDKApplyUtils.applyRealnameAuth).
 */
public interface OnApplyRealnameCallback {

    void onApplyRealnameAccepted();

    void onApplyRealnameDeclined();
}
