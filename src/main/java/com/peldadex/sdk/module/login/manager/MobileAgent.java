/*
 * Holds the process-wide mobile-number login state. init picks one IPluginMobile implementation
 * from the channel in SetupConfig and wraps it through IPluginMobileFactory. login stores the
 * caller's callback and context and starts that proxy, and the presenters report back through the
 * onMobileAuth* methods, which track analytics and forward to the stored OnLoginCallback. init
 * must run before login, or login fails at once with code -1. The presenters' network requests go
 * through the onRequest* methods to a RequestHelperCallback that the host sets with registerHelper
 * and clears with unregisterHelper.
 */
package com.peldadex.sdk.module.login.manager;

import android.content.Context;
import android.util.Log;

import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.impl.IPluginMobile;
import com.peldadex.sdk.module.login.impl.IPluginMobileFactory;
import com.peldadex.sdk.module.login.impl.MPVerifyMobile;
import com.peldadex.sdk.module.login.impl.NEOauthMobile;
import com.peldadex.sdk.module.login.impl.SYOauthMobile;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MobileAgent {

    private MobileAgent() {
        Log.d("MiGameSDK", "MobileAgent constructor called...");
    }

    /**
     * Holder idiom: the JVM creates mInstance once, on the first getInstance call, under
     * class-initialisation locking.
     */
    private static class Holder {
        private static final MobileAgent mInstance = new MobileAgent();
    }

    public static MobileAgent getInstance() {
        return Holder.mInstance;
    }

    /**
     * Login type passed to each analytics event this class records.
     */
    public static final int LOGIN_MOBILE = 23;

    private IPluginMobile mProxy;
    private OnLoginCallback mCallback;
    /**
     * Weak, so the singleton does not keep the host Activity alive; it is read back only by the
     * fallback in onMobileAuthFailed.
     */
    private WeakReference<Context> weakContext;

    private SetupConfig mConfig;

    /**
     * 初始化手机号登录环境
     * @param setupConfig - 初始配置
     */
    public void init(Context context, SetupConfig setupConfig) {
        if (context == null || setupConfig == null) {
            throw new IllegalArgumentException("please call init method with nonull params!!!");
        }
        // 23001: 网易易盾, 23002: 闪验, 其他: 验证码登录
        if(setupConfig.getOauthChannel() == 23001){
            mProxy = (IPluginMobile) new IPluginMobileFactory(new NEOauthMobile()).getInstanceProxy();
        }else if(setupConfig.getOauthChannel() == 23002){
            mProxy = (IPluginMobile) new IPluginMobileFactory(new SYOauthMobile()).getInstanceProxy();
        }else{
            mProxy = (IPluginMobile) new IPluginMobileFactory(new MPVerifyMobile()).getInstanceProxy();
        }
        // Calling init again replaces both the proxy and the config; the earlier proxy is not quit
        // here.
        mConfig = setupConfig;
        mProxy.init(context, setupConfig);
    }

    /**
     * 主动调用手机登陆入口
     * @param context - 宿主Activty
     * @param callback - 登陆结果回调
     */
    public void login(Context context, OnLoginCallback callback) {
        // Context and callback are saved before the guard so the later onMobileAuth* callbacks and
        // the fallback can reach them; callback must be non-null, since the failure path calls it
        // directly.
        this.weakContext = new WeakReference<>(context);
        mCallback = callback;
        if (mProxy == null || mConfig == null) {
            callback.onLoginFailed(-1, "代理出错,请重启游戏再试试吧", "");
            return;
        }
        // Exceptions thrown by the proxy are only printed, so the callback receives no result for
        // them.
        try {
            mProxy.login(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 认证取消回调
     * @param type - 认证类型
     * @param msg  - 回调消息
     */
    public void onMobileAuthCancel(int type, String msg) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthCancel >>> " + type);
        // Status 2 marks a cancel in the analytics event, where the success path records 0.
        Analytics.track(BeanFactory.createLogin("165.63.7.1.7845", 2, "", LOGIN_MOBILE, type));
        if (mCallback != null) {
            mCallback.onLoginCancel(type, msg);
        }
    }

    /**
     * 登录认证失败回调, 非验证码登录失败时回退到验证码登录
     * @param type - 认证类型
     * @param code - 返回code
     * @param msg  - 返回消息
     */
    public void onMobileAuthFailed(int type, String code, String msg) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthFailed >>> " + type);
        // Only the channels other than 23003 fall back: a new verification-code proxy is started
        // on the context saved by login. A 23003 failure ends here with no callback.
        if (type != 23003) {
            IPluginMobile proxy = (IPluginMobile) new IPluginMobileFactory(new MPVerifyMobile()).getInstanceProxy();
            proxy.login(weakContext.get());
        }
    }

    /**
     * 登录认证成功获取通行证和token回调
     * @param type - 认证类型
     * @param params - 返回参数
     * @param msg  - 返回消息
     */
    public void onMobileAuthSuccess(int type, JSONObject params, String msg) {
        Log.d("MiGameSDK", "MobileAgent receive callback onMobileAuthSuccess >>> " + type);
        Analytics.track(BeanFactory.createLogin("165.63.7.1.7845", 0, "", LOGIN_MOBILE, type));
        if (mCallback != null) {
            mCallback.onLoginSuccess(type, params, msg);
        }
    }

    /**
     * 主动取消手机号登录环境
     * @param context - 宿主Activty
     */
    public void quit(Context context) {
        // Does nothing before init has created a proxy.
        if (mProxy != null) {
            mProxy.quit(context);
        }
    }

    private RequestHelperCallback mHelperCallback;
    /**
     * All three onRequest* methods share one rule: with no registered helper they log and return,
     * so the given listener is never called.
     */
    public void onRequestBrowseWeb(String targetCode, int requestCode) {
        Log.e("MiGameSDK", "LoginModule sendBrowseWebRequest");
        if (mHelperCallback == null) {
            Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
            return;
        }
        mHelperCallback.requestBrowseWeb(targetCode, null, requestCode);
    }

    public void onRequestVerifyCode(final String mobile, final String areaCode, final OnRequestListener listener) {
        Log.e("MiGameSDK", "LoginModule sendVerifyCodeRequest");
        if (mHelperCallback == null) {
            Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
            return;
        }
        mHelperCallback.requestVerifyCode(mobile, areaCode, listener);
    }

    public void onRequestCheckPhone(final String mobile, final String verifyCode, final OnRequestListener listener) {
        Log.e("MiGameSDK", "LoginModule sendVerifyCodeRequest");
        if (mHelperCallback == null) {
            Log.e("MiGameSDK", "please call registerRequestHelper before quick login");
            return;
        }
        mHelperCallback.requestCheckPhone(mobile, verifyCode, listener);
    }

    /**
     * Replaces any earlier helper; the agent keeps a strong reference to it until
     * unregisterHelper.
     */
    public void registerHelper(RequestHelperCallback callback) {
        this.mHelperCallback = callback;
    }

    public void unregisterHelper() {
        this.mHelperCallback = null;
    }
}
