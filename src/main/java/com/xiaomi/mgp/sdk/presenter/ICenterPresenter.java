/*
 * Actions a center screen passes on: changing account, and opening a module for a CenterModel.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.model.CenterModel;

public interface ICenterPresenter {
    void changeAccount(Activity context);

    void openPluginsModule(Activity context, CenterModel model);
}
