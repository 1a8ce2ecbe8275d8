/*
 * Calls an acquire presenter makes on its screen: the acquire result with its user and extra, a
 * list refresh, and a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import java.util.List;

public interface IUserAcquireView {
    void onAcquireUserResult(int resultCode, MiGameUser user, String extra);

    void refresh(List<UserAcquireModel> models);

    void showToast(String msg);
}
