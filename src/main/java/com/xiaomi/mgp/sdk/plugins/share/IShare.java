/*
 * A share plugin is initialised with the activity and SDK configuration, then shares the given
 * params and reports through ShareProxy's listener.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;

import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;

/**
 * A share channel plugin. PluginParams builds it by reflection from osdk_plugins.json (only when
 * SHARE_TYPES is set), so it needs a public no-arg constructor.
 */
public interface IShare {

    void init(Activity activity, SDKConfigurations configurations);

    void share(Activity activity, MiGameShareParams params, ShareProxy.OnShareListener listener);
}
