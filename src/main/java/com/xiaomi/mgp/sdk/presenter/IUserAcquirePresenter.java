/*
 * Calls an acquire screen makes: cancel, acquire by channel id, and fetch the configs.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

public interface IUserAcquirePresenter {
    void onAcquireCancel();

    void onAcquireUser(Activity context, int channelId, boolean fromCache);

    void onFetchUserAcquireConfigs();
}
