/*
 * Gives the game its entry points and checks their arguments before passing each call on to
 * MiGameSdk, UserProxy, PayProxy or ShareProxy. Most calls that touch the UI are posted through
 * MiGameSdk.runOnMainThread. queryProducts and loginVisitor instead run directly on the caller's
 * thread. For signInUser, it builds a JSON login request from the game's user id, token and the
 * configured appid, then sends it through UserProxy.fetchLoginData. Each outcome is tracked with
 * Analytics and reported through MiGameSdk.onLoginAuthFinished.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给游戏CP 调用的真正入口
 * 这里起到一个提供方法，以及做参数检验的结果
 */
public class MiGamePlatform {

    /**
     * Lazily created singleton. getInstance assigns it once, and the private constructor keeps
     * other code from creating instances.
     */
    private static MiGamePlatform mInstance;

    private MiGamePlatform() {
        initMonitor();
    }

    public static MiGamePlatform getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (MiGamePlatform.class) {
                if (mInstance == null) {
                    mInstance = new MiGamePlatform();
                }
            }
        }
        return mInstance;
    }

    private void initMonitor() {

    }

    /**
     * 初始化SDK
     *
     * @param activity Android 的 activity
     */
    public void init(Activity activity, final SDKListener listener) {
        // With a null listener, init only logs and returns, so MiGameSdk.init is never called.
        if (listener == null) {
            Log.e("MiGameSDK", "the sdk listener can not be null");
            return;
        }
        MiGameSdk.getInstance().init(activity, listener);
    }

    public void share(final Activity activity, final MiGameShareParams params) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the fixed channel 1009; shareChannel is the same call with a channel chosen
                // by the caller.
                ShareProxy.getInstance().share(activity, 1009, params);
            }
        });
    }

    public void shareChannel(final Activity activity, final int channel, final MiGameShareParams params) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareProxy.getInstance().share(activity, channel, params);
            }
        });
    }

    /**
     * 登陆接口
     *
     * @param activity Android 的 activity
     */
    public void login(final Activity activity) {

        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().login(activity);
            }
        });
    }

    /**
     * 登陆接口
     *
     * @param activity Android 的 activity
     */
    public void loginUser(final Activity activity) {

        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().loginUser(activity);
            }
        });
    }

    /**
     * 指定渠道的登陆接口
     *
     * @param activity Android 的 activity
     */
    public void loginChannelUser(final Activity activity, final int channel) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().loginChannelUser(activity, channel);
            }
        });
    }

    /**
     * 游戏登出当前账号
     */
    public void logout(final int resultCode, final String extension) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // User data is cleared before the logout is reported, so code handling
                // onLogoutCompleted already sees no stored user. The toast text comes from the
                // string resource migame_logout_tiptext.
                UserDataManager.getInstance().clearUserData();
                MiGameSdk.getInstance().onLogoutCompleted(resultCode, extension);
                Toast.makeText(
                        MiGameSdk.getInstance().getContext(),
                        ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_logout_tiptext"),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 游戏上报用户ID和token，SDK据此登陆用户账号
     */
    public void signInUser(final String gameUserId, final String sessionId, final String ext) {
        // The public overload always passes a null callback, so every result goes to Analytics and
        // onLoginAuthFinished.
        signInUser(gameUserId, sessionId, ext, null);
    }

    /**
     * Success callback that carries the user id and a bind-phone flag; in this class only the
     * private signInUser accepts one.
     */
    public interface OnSignUserCallback {
        void onSignUserSuccess(String userId,boolean bindPhone);
    }

    /**
     * 游戏上报用户ID和token，SDK据此登陆用户账号
     */
    private void signInUser(final String gameUserId, final String sessionId, final String ext, final OnSignUserCallback callback) {
        // A null or empty id or session id only logs and returns, so no request is sent and no
        // login result is reported.
        if (TextUtils.isEmpty(gameUserId) || TextUtils.isEmpty(sessionId)) {
            Log.d("MiGameSDK", "sign in user can not be null,please check your method");
            return;
        }

        Log.d("MiGameSDK", "sign in user -->" + gameUserId);

        // The game's user id and token travel as a nested object under the request's extension
        // key.
        JSONObject extension = new JSONObject();
        try {
            extension.put("userId", gameUserId);
            extension.put("token", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The appid is read as a long from the SDK configuration held by MiGameSdk and logged
        // before use.
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        Log.d("MiGameSDK", "sign in appid -->" + appid);
        JSONObject params = new JSONObject();

        try {
            params.put("appid", appid);
            params.put("channelId", Constants.USER_SIGN_IN_CUSTOM);
            params.put("userName", ext);
            // The timestamp and nonce come from StampUtils, with the nonce seeded by the login URL
            // path from UrlPath.
            params.put("timestamp", StampUtils.timestamp());
            params.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
            params.put("extension", extension);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The three listener methods differ only in the status passed to BeanFactory.createLogin:
        // 2 for cancel, 1 for failure, 0 for success. Only success passes a user; cancel and
        // failure pass null to onLoginAuthFinished. With a non-null callback, none of the branches
        // does anything.
        UserProxy.getInstance().fetchLoginData(Constants.USER_SIGN_IN_CUSTOM, params, new UserProxy.OnUserLoginListener() {
            @Override
            public void onUserLoginCancel(int channel, int resultCode, int bindPhone) {
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 2, resultCode, channel));
                    MiGameSdk.getInstance().onLoginAuthFinished(resultCode, bindPhone, null);
                }
            }

            @Override
            public void onUserLoginFailed(int channel, int resultCode, int bindPhone) {
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, resultCode, channel));
                    MiGameSdk.getInstance().onLoginAuthFinished(resultCode, bindPhone, null);
                }

            }

            @Override
            public void onUserLoginSuccess(int channel, int resultCode, int bindPhone, MiGameUser user) {
                if (callback == null) {
                    Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 0, resultCode, channel));
                    MiGameSdk.getInstance().onLoginAuthFinished(resultCode, bindPhone, user);
                }
            }
        });
    }

    /**
     * 游戏登陆后拉起账号管理页面
     *
     * @param activity Android 的 activity
     */
    public void openUserCenter(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserProxy.getInstance().openUserCenter(activity);
            }
        });
    }

    /**
     * 查询商品的本地化信息
     *
     * @param productIds 商品ID列表
     */
    public void queryProducts(final int channel, final List<String> productIds) {
        // Calls PayProxy on the caller's thread without posting to the main thread, and only
        // productIds are passed on.
        PayProxy.getInstance().queryProducts(productIds);
    }

    /**
     * 游戏拉起支付接口
     *
     * @param activity Android 的 activity
     * @param order              Order information
     */
    public void pay(final Activity activity, final MiGameOrder order) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // pay passes -1 as the channel, while payChannel passes the caller's channel into
                // the same onEnterPurchasePrepare call.
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity, -1, order);
            }
        });
    }

    public void payChannel(final Activity activity, final int channel, final MiGameOrder order) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MiGameSdk.getInstance().onEnterPurchasePrepare(activity, channel, order);
            }
        });
    }

    public void loginVisitor(final Activity activity, final int channel, final String extension) {
        // Unlike login and loginUser, this call is not posted to the main thread, so it runs on
        // whatever thread the game uses.
        UserProxy.getInstance().loginVisitor(activity,channel,extension);
    }

    public void linkUser(final Activity activity) {
        MiGameSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Starts linking with the request code Constants.RequestCode.ACQUIRE_USER_REQUEST
                // and null as the third argument.
                UserProxy.getInstance().linkUser(activity,Constants.RequestCode.ACQUIRE_USER_REQUEST,null);
            }
        });
    }
}
