/*
 * Keeps one map from channel id to IShare plugin, filled and initialised by init, and forwards
 * each share call to the entry for its channel. The plugin's result arrives through an
 * OnShareListener and goes straight on to MiGameSdk.onShareCompleted. The game therefore hears
 * about every share through that one method, including the error for an unknown channel.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that routes a share to the plugin for a channel id, as PayProxy does for payments.
 * Results go to the game through MiGameSdk.onShareCompleted: 53001 shared, 53002 failed,
 * 53003 cancelled (the plugin passes its own code on).
 */
public class ShareProxy {

    private static ShareProxy mInstance;
    /**
     * Empty until init runs, so share before init reports every channel as unsupported.
     */
    private Map<Integer, IShare> shareMap = new HashMap<>();

    public static ShareProxy getInstance() {
        if (mInstance == null) {
            synchronized (ShareProxy.class) {
                if (mInstance == null) {
                    mInstance = new ShareProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the map with the plugins from MiGameSdk's plugin params and initialises each one
     * with the activity and the SDK configurations; calling it again initialises every plugin
     * again.
     */
    public void init(Activity activity) {
        shareMap = MiGameSdk.getInstance().getPluginParams().getSharePlugins();
        SDKConfigurations mConfigurations = MiGameSdk.getInstance().getSdkConfigurations();
        for (Map.Entry<Integer, IShare> entry : shareMap.entrySet()) {
            entry.getValue().init(activity, mConfigurations);
            Log.d("MiGameSDK", "ShareProxy call init --->" + entry.getValue());
        }
    }

    public void share(Activity activity, int channelId, MiGameShareParams params) {
        IShare iShare = shareMap.get(channelId);
        // A missing plugin and null params both end in 53002 without touching any plugin.
        if (iShare == null || params == null) {
            Log.d("MiGameSDK", "params error,please check your share channelId or params");
            MiGameSdk.getInstance().onShareCompleted(53002, "share channel " + channelId + " is not supported");
            return;
        }
        iShare.share(activity, params, new OnShareListener() {
            @Override
            public void onShareFinished(int code, String msg) {
                MiGameSdk.getInstance().onShareCompleted(code, msg);
            }
        });
    }

    public interface OnShareListener {
        void onShareFinished(int code, String msg);
    }
}
