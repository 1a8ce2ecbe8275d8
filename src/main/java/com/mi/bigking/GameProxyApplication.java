/*
 * Implements the SDK's proxy-application lifecycle hooks: attaching stores the base context in a
 * field, and the create, terminate and configuration-change hooks do nothing.
 */
package com.mi.bigking;

import android.content.Context;
import android.content.res.Configuration;

import com.peldadex.sdk.IApplicationListener;

public class GameProxyApplication implements IApplicationListener {
    Context mContext;

    @Override
    public void onProxyAttachBaseContext(Context context) {
        mContext = context;
    }

    @Override
    public void onProxyCreate() {
    }

    @Override
    public void onProxyTerminate() {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }
}
