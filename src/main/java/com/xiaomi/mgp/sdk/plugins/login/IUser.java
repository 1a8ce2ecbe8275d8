/*
 * A login plugin is initialised with the activity and SDK configuration, logs in reporting through
 * OnLoginUserCallback, and also receives activity results and a destroy call.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKConfigurations;

/**
 * A login plugin named under "loginPlugin" in osdk_plugins.json. PluginParams creates it by
 * reflection, so an implementation needs a public no-arg constructor.
 */
public interface IUser {

    void init(Activity activity, SDKConfigurations configurations);

    void login(Activity activity, OnLoginUserCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
