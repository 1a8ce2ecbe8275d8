/*
 * The three calls each auth channel implements, all given a Context: init with the SetupConfig,
 * login, and quit.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;

import com.peldadex.sdk.module.login.SetupConfig;

/**
 * One mobile auth channel (NetEase, ShanYan or the SMS code).
 */
public interface IPluginMobile {
    void init(Context context, SetupConfig config);

    void login(Context context);

    void quit(Context context);
}
