/*
 * Calls a login screen makes: cancel, or log in through a channel id.
 */
package com.xiaomi.mgp.sdk.presenter;

public interface IUserLoginPresenter {
    void onUserCancel();

    void onUserLogin(int channelId, boolean isSilentLogin);
}
