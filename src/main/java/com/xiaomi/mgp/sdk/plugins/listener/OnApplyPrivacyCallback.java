/*
 * Besides accepting or declining, a listener is told when the user asks to browse the details.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

/**
 * The choices of the privacy dialog (SDKApplyUtils.applyPrivacy).
 */
public interface OnApplyPrivacyCallback {

    void onApplyPrivacyAccepted();

    void onApplyBrowsePrivacyDetails();

    void onApplyPrivacyDeclined();
}
