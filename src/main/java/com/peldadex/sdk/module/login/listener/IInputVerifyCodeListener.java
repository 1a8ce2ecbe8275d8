/*
 * Callbacks from the code input; inputComplete hands over the full code as one string.
 */
package com.peldadex.sdk.module.login.listener;

/**
 * The verify-code views' events: back, (re)send the code, and a complete code typed.
 */
public interface IInputVerifyCodeListener {
    void clickBackButton();

    void clickVerifyCode();

    void inputComplete(String verifyCode);
}
