/*
 * Implements the IPluginMobile lifecycle: init and quit only write a log line, while login records
 * an analytics view event and then opens VCOauthActivity with no transition animation.
 */
package com.peldadex.sdk.module.login.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.activity.VCOauthActivity;

public class MPVerifyMobile implements IPluginMobile {

    @Override
    public void init(Context context, SetupConfig settings) {
        Log.d("MiGameSDK", "MPVerifyMobile call init");
    }

    @Override
    public void login(Context context) {
        // A null context is rejected before tracking, so a failed call records no view event.
        if (context == null) {
            throw new IllegalArgumentException("current context cannot be null !!!");
        }
        Analytics.track(BeanFactory.createView("165.69.0.1.10726"));
        Intent intent = new Intent(context, VCOauthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void quit(Context context) {
        Log.d("MiGameSDK", "MPVerifyMobile call quit");
    }
}
