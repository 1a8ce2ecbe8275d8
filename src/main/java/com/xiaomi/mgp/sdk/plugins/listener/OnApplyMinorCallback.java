/*
 * The two outcomes of the minor guardian notice: accepted or declined.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * The choices of the guardian notice for minors (SDKApplyUtils.applyMinorGuardian).
 */
public interface OnApplyMinorCallback {

    void onApplyMinorAccepted();

    void onApplyMinorDeclined();
}
