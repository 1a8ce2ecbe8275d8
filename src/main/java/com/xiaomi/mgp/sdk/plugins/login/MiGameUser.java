/*
 * Holds the outcome of one login for one channel, in a Serializable form. The constructors fill it
 * from a server result, from a bare result code, from explicit values, or from a token reply
 * merged with values kept in shared preferences and the SDK configuration. Code 1 means success,
 * and in every constructor suc follows it.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MiGameUser implements Serializable {

    private int appId;

    private int code;

    private boolean suc;

    private long userId;

    private String userName;

    private String token;

    private String channelName;

    private int channelId;

    /**
     * Starts false and changes only through setVisitorAcquire.
     */
    private boolean isVisitorAcquire = false;

    /**
     * A null result leaves every field at its default: code 0, suc false, and channelId 0, because
     * even the passed channel id is not stored.
     */
    public MiGameUser(int channelId, JSONObject result) {
        if (result == null) {
            return;
        }
        this.code = 1;
        this.suc=true;
        this.channelId = channelId;
        this.appId = result.optInt("appid");
        this.userId = result.optLong("userId");
        this.userName = result.optString("username");
        this.token = result.optString("accessToken");
        this.channelName = result.optString("channelUsername");
    }

    /**
     * suc is true only for code 1; code 2, for example, gives suc false. Every field except code
     * and channelId stays at its default.
     */
    public MiGameUser(int channelId, int code) {
        this.code = code;
        this.channelId = channelId;
        this.suc = code == 1;
    }

    public MiGameUser(int appId, int channelId, long userId,
                      String userName, String token, String channelUserName) {
        this.code = 1;
        this.suc = true;
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channelName = channelUserName;
    }

    /**
     * Only "accessToken" comes from the JSON. The user and channel data come from preferences,
     * with channelId falling back to -1 and userId to 0 when they are not stored.
     */
    public MiGameUser(JSONObject result) {

        if (result == null) {
            return;
        }

        this.code = 1;
        this.suc = true;

        this.token = result.optString("accessToken");
        channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        this.appId = MiGameSdk.getInstance().getSdkConfigurations().getInt("appid");
        this.userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        this.userName =  SharedPreferencesUtil.getInstance().getString("username");
        channelName =  SharedPreferencesUtil.getInstance().getString("channelUsername");
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSuc() {
        return suc;
    }

    public boolean isVisitorAcquire() {
        return isVisitorAcquire;
    }

    public void setVisitorAcquire(boolean visitorAcquire) {
        isVisitorAcquire = visitorAcquire;
    }
}
