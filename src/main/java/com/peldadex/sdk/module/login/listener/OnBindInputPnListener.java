/*
 * Receives the phone dialog's clicks; get-code passes the typed number.
 */
package com.peldadex.sdk.module.login.listener;

/**
 * The phone-number dialog's two buttons.
 */
public interface OnBindInputPnListener {
    void onCloseButtonClick();

    void onGetCodeButtonClick(String phoneNum);
}
