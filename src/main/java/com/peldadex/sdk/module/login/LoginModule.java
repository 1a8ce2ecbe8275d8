/*
 * Thin singleton entry point for the login module: each public call writes a debug log line and
 * forwards its arguments to the MobileAgent singleton, which does the real work. The only state is
 * the single instance. The holder class creates it on the first getInstance call, and the JVM's
 * class initialisation makes that creation thread safe without locking. onActivityResult and
 * onDestory do nothing.
 */
package com.peldadex.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;
import com.peldadex.sdk.module.login.manager.MobileAgent;

public class LoginModule {
    /**
     * Lazy-holder idiom: Holder is loaded, and the instance built, only when getInstance first
     * reads this field.
     */
    private static class Holder {
        private static final LoginModule mInstance = new LoginModule();
    }

    public static LoginModule getInstance() {
        return Holder.mInstance;
    }

    /**
     * Private so getInstance is the only way to obtain the module.
     */
    private LoginModule() {
        Log.d("MiGameSDK", "LoginModule constructor called");
    }

    public void init(Activity activity, SetupConfig config) {
        Log.d("MiGameSDK", "LoginModule init called");
        MobileAgent.getInstance().init(activity, config);
    }

    public void login(Activity activity, final OnLoginCallback callback) {
        Log.d("MiGameSDK", "LoginModule login called");
        MobileAgent.getInstance().login(activity, callback);
    }

    /**
     * 注册功能请求实现
     */
    public void registerRequestHelper(RequestHelperCallback requestHelperCallback) {
        Log.d("MiGameSDK", "LoginModule registerRequestHelper called");
        MobileAgent.getInstance().registerHelper(requestHelperCallback);
    }

    /**
     * 取消注册功能请求实现
     */
    public void unregisterRequestHelper() {
        Log.d("MiGameSDK", "LoginModule unregisterRequestHelper called");
        MobileAgent.getInstance().unregisterHelper();
    }

    /**
     * 不支持
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * 不支持
     */
    public void onDestory() {

    }
}
