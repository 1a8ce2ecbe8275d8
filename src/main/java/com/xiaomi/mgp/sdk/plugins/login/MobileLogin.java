/*
 * Sets up phone-number sign-in on top of LoginModule and relays its results to the SDK's user
 * callback. init first fetches the channel list and configures LoginModule with an oauth channel
 * and the phone channel's app id and key. It then registers a request helper that does the
 * module's web, phone-check and verify-code work over HTTP. login hands the login flow to
 * LoginModule and keeps a weak reference to the caller's callback, which the phone-check success
 * path later uses. Activity results and teardown are passed straight through to LoginModule, so
 * the host must route both here.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.SDKConfigurations;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannel;
import com.xiaomi.mgp.sdk.plugins.helper.MiChannelsConfig;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.StampUtils;
import com.xiaomi.mgp.sdk.utils.net.Connection;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.module.login.LoginModule;
import com.peldadex.sdk.module.login.SetupConfig;
import com.peldadex.sdk.module.login.listener.OnLoginCallback;
import com.peldadex.sdk.module.login.listener.OnRequestListener;
import com.peldadex.sdk.module.login.listener.RequestHelperCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLogin implements IUser {

    /**
     * Set only by login and read only by the phone-check success path, so a callback from an
     * earlier login stays in use until a later login supplies a non-null one or the callback is
     * collected.
     */
    private WeakReference<OnLoginUserCallback> mWfCallback;

    @Override
    public void init(final Activity activity, SDKConfigurations configurations) {
        Log.d("MiGameSDK", "Mobile Login call init");
        // The router is pointed at the phone channel before the channel fetch starts, whatever
        // that fetch returns.
        CnUserRouter.getInstance().setupRouter(Constants.USER_SIGN_IN_PHONE);

        MiChannelsConfig.getInstance().getChannels(new MiChannelsConfig.OnGetChannelsCallback() {
            @Override
            public void onGetChannelsCompleted(boolean success, List<MiChannel> configs) {
                // On a failed fetch LoginModule still gets set up, but with the default oauth
                // channel 23003 and no oauth app id or key.
                if (!success) {
                    Log.e("MiGameSDK", "get channels config failed");

                    String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                    String appKey = String.valueOf(MiGameSdk.getInstance().getAppKey());
                    LoginModule.getInstance().init(activity, new SetupConfig.Builder(appId, appKey).setOauthChannel(23003).setDebugEnable(true).create());

                    return;
                }

                // Takes the first channel whose id equals the phone constant; any later duplicates
                // are ignored.
                MiChannel mobileConfig = null;
                for (MiChannel channel : configs) {
                    if (channel.getChannelId() == Constants.USER_SIGN_IN_PHONE) {
                        mobileConfig = channel;
                        break;
                    }
                }

                if (mobileConfig == null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channelId", Constants.USER_SIGN_IN_PHONE);
                        jsonObject.put("subChannel", "");
                        jsonObject.put("appid", "");
                        jsonObject.put("appKey", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mobileConfig = new MiChannel("LOGIN_TYPES", jsonObject);
                }


                String appId = String.valueOf(MiGameSdk.getInstance().getAppId());
                String appKey = String.valueOf(MiGameSdk.getInstance().getAppKey());
                // Example: subChannel "flashMobile" gives 23002, the other named value gives
                // 23001, and any other text, including "", leaves 23003.
                int oauthChannel = 23003;
                switch (mobileConfig.getSubChannel()) {
                    case "neteasy":
                        oauthChannel = 23001;
                        break;

                    case "flashMobile":
                        oauthChannel = 23002;
                        break;
                    default:
                        break;
                }
                // Unlike the failure branch, this setup also passes the matched channel's own
                // oauth app id and key.
                LoginModule.getInstance().init(activity, new SetupConfig.Builder(appId, appKey).setOauthChannel(oauthChannel)
                        .setOauthAppId(mobileConfig.getChannelAppId())
                        .setOauthAppKey(mobileConfig.getChannelAppKey())
                        .setDebugEnable(true).create());
            }
        });

        // Registration runs on every init call, whatever the channel fetch returns.
        LoginModule.getInstance().registerRequestHelper(new RequestHelperCallback() {
            @Override
            public void requestBrowseWeb(String url, JSONObject params, int requestCode) {
                Log.e("MiGameSDK", "request browse web -->" + url);
                HashMap<String, String> cookies = new HashMap<>();
                cookies.put("", "");
                // The page opens for a result under the module's own requestCode. The result comes
                // back through onActivityResult below, which hands it to LoginModule to finish the
                // flow.
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("cookie", cookies);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void requestCheckPhone(final String mobile, String verifyCode, final OnRequestListener listener) {
                // The area code is fixed at "86" here, while requestVerifyCode sends whatever cc
                // the module passes.
                JSONObject extension = new JSONObject();
                try {
                    extension.put("loginType", "mgpmobile");
                    extension.put("token", "");
                    extension.put("accessToken", "");
                    extension.put("mobile", mobile);
                    extension.put("verifyCode", verifyCode);
                    extension.put("areaCode", "86");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This appid comes from the SDK configurations object, not from MiGameSdk.getAppId
                // as in init.
                long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject body = new JSONObject();
                try {
                    body.put("appid", appid);
                    body.put("channelId", Constants.USER_SIGN_IN_PHONE);
                    body.put("userName", "");
                    body.put("timestamp", StampUtils.timestamp());
                    // The nonce is derived from the login URL, which is also the target of this
                    // post.
                    body.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                    body.put("extension", extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //上报手机号验证开始
                Analytics.track(BeanFactory.createLogin("165.63.3.1.2485", Constants.USER_SIGN_IN_PHONE));

                // Exactly one of the two listener methods below ends the request, and both report
                // back to the module through onCheckPhoneFinished.
                HttpSender.sendSynPost(UrlPath.getInstance().login(), body, new HttpListener() {
                    @Override
                    public void onSuccess(int code, JSONObject data, String info) {
                        //手机号验证结束
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 0, "",
                                Constants.USER_SIGN_IN_PHONE, 23003));
                        //存储手机号
                        String verifyPhoneNum = data.optString("mobile");
                        // A blank mobile in the reply leaves any earlier saved number untouched.
                        if (!TextUtils.isEmpty(verifyPhoneNum)) {
                            SharedPreferencesUtil.getInstance().saveString("mobile", verifyPhoneNum);
                        }

                        // The reply is parsed into MiToken before the module or the login callback
                        // hears of success.
                        MiToken.parse(data);

                        JSONObject result = new JSONObject();
                        try {
                            result.put("state", true);
                            result.put("mobile", verifyPhoneNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The module is told state true for any reply that reaches onSuccess, even
                        // when code is not CODE_SUCCESS. Only the login callback below depends on
                        // that code.
                        listener.onCheckPhoneFinished(code, result, "mobile verification request success");

                        // 判断是否登录成功
                        if (mWfCallback != null && mWfCallback.get() != null && code == Connection.CODE_SUCCESS) {
                            // The server reply itself goes to the user callback, so the user
                            // callback sees success straight from this request.
                            mWfCallback.get().onLoginUserSuccess(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, data);
                        }
                    }

                    @Override
                    public void onFailed(int code, String report) {
                        //手机号验证结束
                        Analytics.track(BeanFactory.createLogin("165.63.7.1.7846", 1, "",
                                Constants.USER_SIGN_IN_PHONE, 23003));
                        //手机号登录结束
                        Analytics.track(BeanFactory.createLogin("165.63.3.1.2486", 1, 51002, Constants.USER_SIGN_IN_PHONE));
                        // On failure the result repeats the number the user entered, since there
                        // is no server reply to read it from.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("state", false);
                            result.put("mobile", mobile);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCheckPhoneFinished(code, result, "mobile verification request failed");
                    }
                });
            }

            @Override
            public void requestVerifyCode(String phoneNumber, String cc, final OnRequestListener verifyCodeCallback) {
                Log.e("MiGameSDK", "onVerifyCodeRequest mobile-->" + phoneNumber + "-->areaCode-->" + cc);
                long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
                JSONObject body = new JSONObject();
                try {
                    body.put("appid", appid);
                    body.put("mobile", phoneNumber);
                    body.put("areaCode", cc);
                    // The nonce uses the login URL even though the body goes to the verify-code
                    // URL.
                    body.put("nonce", StampUtils.randstamp(UrlPath.getInstance().login()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpSender.sendSynPost(UrlPath.getInstance().getVerifyCode(), body, new HttpListener() {
                    @Override
                    public void onFailed(int code, String report) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("state", false);
                            result.put("mobile", phoneNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        verifyCodeCallback.onVerifyCodeFinished(code, result, "verify code acquire failed");
                    }

                    @Override
                    public void onSuccess(int code, JSONObject data, String info) {
                        // If the reply has no verifyCode, the exception is caught and the value
                        // stays null. org.json drops a key that is put with null, so the result
                        // then has no verifyCode field.
                        String verifyCode = null;
                        try {
                            verifyCode = data.getString("verifyCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject result = new JSONObject();
                        try {
                            result.put("state", true);
                            result.put("mobile", phoneNumber);
                            result.put("verifyCode", verifyCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        verifyCodeCallback.onVerifyCodeFinished(code, result, "request verifyCode success");
                    }
                });
            }
        });
    }

    @Override
    public void login(Activity activity, final OnLoginUserCallback callback) {
        // A null callback keeps whatever reference an earlier login stored. The flow callbacks
        // below still use the callback captured here, not the weak reference.
        if (callback != null) {
            mWfCallback = new WeakReference<>(callback);
        }

        // 手机号登录
        LoginModule.getInstance().login(activity, new OnLoginCallback() {
            @Override
            public void onLoginCancel(int from, String extra) {
                // The from and extra values are ignored, so every cancel maps to the one
                // phone-channel cancel code.
                Log.e("MiGameSDK", "MobileLogin callback onLoginCancel");
                if (callback != null) {
                    callback.onLoginUserCancel(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_CANCEL);
                }
            }

            @Override
            public void onLoginFailed(int from, String errorMessage, String extra) {
                // The error message is only known to LoginModule. The caller gets just the
                // channel-failed code.
                Log.e("MiGameSDK", "MobileLogin callback onLoginFailed");
                if (callback != null) {
                    callback.onLoginUserFailed(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_FAILED);
                }
            }

            @Override
            public void onLoginSuccess(int from, JSONObject userInfo, String extra) {
                if (callback != null) {
                    callback.onLoginUserSuccess(Constants.USER_SIGN_IN_PHONE, Constants.LoginUserCode.CODE_LOGIN_CHANNEL_SUCCESS, userInfo);
                }
                // The log runs after the callback has been notified, so the caller gets the result
                // first.
                Log.e("MiGameSDK", "手机号登录相关." + "参数=" + userInfo.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MigameSDK", "MobileLogin call onActivityResult -->requestCode" + requestCode);
        // The host activity must forward its results here, or the web flow started by
        // requestBrowseWeb never completes.
        LoginModule.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        Log.e("MigameSDK", "MobileLogin call onDestroy");
        // Only passes teardown to LoginModule. The stored callback reference is left as it is.
        LoginModule.getInstance().onDestory();
    }

}
