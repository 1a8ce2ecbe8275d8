/*
 * Single callback reporting the user's privacy choice as a boolean.
 */
package com.xiaomi.mgp.sdk.listener;

/**
 * Tells whether the user accepted the privacy policy.
 */
public interface OnRequestPrivacyCallback {
    void onFinished(boolean isAccepted);
}
