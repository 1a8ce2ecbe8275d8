/*
 * Handles account requests and the cached login state of the current user. The network methods
 * post a JSON body through HttpSender to the login, refresh, protection-config or account-bind
 * endpoints and pass each server outcome to the caller's listener. Login and refresh map some
 * server error codes onto fixed result codes. Login state lives in SharedPreferencesUtil keys such
 * as isLogin, userId and token. updateUserData writes those keys and clearUserData resets them,
 * and both also reset the real-name keys that saveRealnameData fills. queryBindData reads userId
 * and token from those keys, so it relies on a prior updateUserData for the current user.
 */
package com.xiaomi.mgp.sdk.manager;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.listener.LoginDataListener;
import com.xiaomi.mgp.sdk.listener.ProtectionConfigsListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
    /**
     * This is created lazily by getInstance.
     */
    private static UserDataManager mInstance;

    /**
     * The caller's body is posted as given, with no appid, timestamp or signing added here.
     * Success always reports 510014. Failure reports 510016 for server code 2004 and 510015 for
     * every other code.
     */
    public void fetchLoginData(JSONObject data, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().login(), data, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                dataListener.onLoginDataSuccess(510014, data, description);
            }

            @Override
            public void onFailed(int code, String description) {
                if (code == 2004) {
                    dataListener.onLoginDataFailed(510016, description);
                    return;
                }
                if (code == 2011) {
                    // For code 2011, a short toast saying the account has been cancelled is shown
                    // through runOnMainThread. The code then still falls through to the 510015
                    // report below.
                    MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                dataListener.onLoginDataFailed(510015, description);
            }
        });
    }

    /**
     * Uses the same mapping as fetchLoginData, with one addition: server codes 2008, 2009 and 2010
     * report 510017 and log an expired refresh token. For example, code 2009 gives 510017, code
     * 2011 gives a toast plus 510015, and code 500 gives 510015.
     */
    public void refreshToken(JSONObject data, final LoginDataListener dataListener) {
        HttpSender.sendSynPost(UrlPath.getInstance().refreshToken(), data, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                dataListener.onLoginDataSuccess(510014, data, description);
            }

            @Override
            public void onFailed(int code, String description) {
                if (code == 2004) {
                    dataListener.onLoginDataFailed(510016, description);
                    return;
                } else if (code == 2009 ||
                        code == 2008 ||
                        code == 2010) {
                    dataListener.onLoginDataFailed(510017, description);
                    Log.e("MiGameSDK", "------[refreshToken expired!!!]------");
                    return;
                }

                if (code == 2011) {
                    MiGameSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MiGameSdk.getInstance().getContext(), "账号已注销", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                dataListener.onLoginDataFailed(510015, description);
            }
        });
    }

    /**
     * Resets every login key to an empty marker: false, -1, 0 or "". Other methods that read
     * userId with a default of 0 then see no user. The real-name keys are cleared as well.
     */
    public void clearUserData() {
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", false);
        SharedPreferencesUtil.getInstance().saveInt("channelId", -1);
        SharedPreferencesUtil.getInstance().saveString("channelUsername", "");
        SharedPreferencesUtil.getInstance().saveLong("userId", 0L);
        SharedPreferencesUtil.getInstance().saveString("token", "");
        SharedPreferencesUtil.getInstance().saveString("username", "");
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", false);
        SharedPreferencesUtil.getInstance().saveString("cpUserId", "");
        SharedPreferencesUtil.getInstance().saveString("mobile", "");
        //reset mi plugin cache params
        MiToken.reset();
        this.clearRealnameData();
    }

    /**
     * When userName is empty or the literal text "null", the saved display name becomes the
     * channel's name from PluginsUtil.getName. channelUserName falls back to the channel's name
     * the same way when it is null or empty. For example, userName "null" on a channel named
     * "Guest" saves username "Guest".
     */
    public void updateUserData(int channelId, long userId, String token, String userName, String channelUserName, String cpUserId) {
        String channelName = MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId));
        SharedPreferencesUtil.getInstance().saveBoolean("isLogin", true);
        SharedPreferencesUtil.getInstance().saveInt("channelId", channelId);
        SharedPreferencesUtil.getInstance().saveLong("userId", userId);
        SharedPreferencesUtil.getInstance().saveString("token", token);
        // The visitor flag is derived from the channel id through Constants.isVisitor rather than
        // passed in.
        SharedPreferencesUtil.getInstance().saveBoolean("isVisitor", Constants.isVisitor(channelId));
        SharedPreferencesUtil.getInstance().saveString("cpUserId", cpUserId);
        SharedPreferencesUtil.getInstance().saveString("username",
                ("null".equals(userName) || TextUtils.isEmpty(userName)) ? channelName : userName);
        SharedPreferencesUtil.getInstance().saveString("channelUsername",
                (channelUserName == null || TextUtils.isEmpty(channelUserName)) ? channelName : channelUserName);
        //reset real name cache
        this.clearRealnameData();
    }

    /**
     * A null user is ignored and leaves the saved state untouched. Otherwise the user's
     * getChannelName value becomes channelUserName for the six-argument overload.
     */
    public void updateUserData(MiGameUser user, String cpUserId) {
        if (user == null) {
            return;
        }
        int channelId = user.getChannelId();
        long userId = user.getUserId();
        String token = user.getToken();
        String userName = user.getUserName();
        String channelUserName = user.getChannelName();
        this.updateUserData(channelId, userId, token, userName, channelUserName, cpUserId);
    }
    /**
     * ----------------------------------
     * Real name register
     * 实名注册相关
     * -----------------------------------
     */

    public void saveRealnameData(String userId, int info_status, String pi) {
        // Each call creates a fresh random UUID as the open session, replacing any session saved
        // before.
        String session = UUID.randomUUID().toString();
        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", info_status);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", pi);
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", session);
    }

    /**
     * The values -1 and "" mark that no real-name data exists. clearUserData and updateUserData
     * both call this, so a login change drops the previous real-name state.
     */
    public void clearRealnameData() {
        SharedPreferencesUtil.getInstance().saveInt("realname_reg_status", -1);
        SharedPreferencesUtil.getInstance().saveString("realname_pi", "");
        SharedPreferencesUtil.getInstance().saveString("realname_open_session", "");
    }

    /**
     * Signs a body that holds only the appid. On success the listener is called first, and then
     * bizId and heartStatus from the response are saved, defaulting to "" and 0 when absent.
     */
    public void fetchProtectionConfigsData(final ProtectionConfigsListener listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("appid", MiGameSdk.getInstance().getAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(data);
        HttpSender.sendSynPost(UrlPath.getInstance().fetchRealnameStratgy(), data, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                listener.onFetchProtectionConfigsSuccess(data, description);
                String bizId = data.optString("bizId");
                int heartStatus = data.optInt("heartStatus");
                SharedPreferencesUtil.getInstance().saveString("realname_bizId", bizId);
                SharedPreferencesUtil.getInstance().saveInt("realname_heartStatus", heartStatus);
            }

            @Override
            public void onFailed(int code, String description) {
                listener.onFetchProtectionConfigsFailed(code, description);
            }
        });
    }

    // 查询绑定关系
    public void queryBindData(boolean useV3Path, final BindDataQueryListener listener) {
        // userId (0 if absent) and token come from the values that updateUserData saved. useV3Path
        // only switches the endpoint; the request body is the same either way.
        long appid = MiGameSdk.getInstance().getSdkConfigurations().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        String token = SharedPreferencesUtil.getInstance().getString("token");

        JSONObject data = new JSONObject();
        try {
            data.put("appid", appid);
            data.put("userId", userId);
            data.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignUtils.encStr(data);
        String url = UrlPath.getInstance().queryAccountBind();
        if (useV3Path) {
            url = UrlPath.getInstance().queryAccountBindV3();
        }
        HttpSender.sendSynPost(url, data, new HttpListener() {

            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                listener.onBindDataQuerySuccess(code, data, description);
            }

            @Override
            public void onFailed(int code, String description) {
                listener.onBindDataQueryFailed(code, description);
            }
        });
    }

    /**
     * 绑定登录用户
     *
     * @param channelId 渠道 id
     * @param params    绑定请求参数
     * @param listener  回调
     */
    public void bindLoginUser(int channelId, JSONObject params, final BindDataListener listener) {
        // params is posted as given, with no fields or signature added here. The listener receives
        // the server's code, data and description unchanged.
        HttpSender.sendSynPost(UrlPath.getInstance().platformAccountBind(), params, new HttpListener() {

            @Override
            public void onSuccess(int code, JSONObject data, String description) {
                listener.onBindDataSuccess(code, data, description);
            }

            @Override
            public void onFailed(int code, String description) {
                listener.onBindDataFailed(code, description);
            }
        });
    }


    /**
     * The same double-checked creation as PayDataManager.getInstance: the unlocked check skips the
     * lock once the instance exists, and the locked check prevents a second instance.
     */
    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }
}
