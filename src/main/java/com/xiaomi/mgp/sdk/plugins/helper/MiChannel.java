/*
 * Wraps one JSON channel entry as read-only values, read once in the constructor with JSONObject's
 * opt getters, so a missing or mistyped key never throws.
 */
package com.xiaomi.mgp.sdk.plugins.helper;

import org.json.JSONObject;

/**
 * One entry of the server's "loginConfig" list (MiChannelsConfig): the channel id, the one-key
 * login service behind it ("neteasy", "flashMobile" or none) and that service's app id and key.
 */
public class MiChannel {

    private final int channelId;
    private final String subChannel;
    private final String channelAppId;
    private final String channelAppKey;

    /**
     * @param type the config list the entry comes from ("LOGIN_TYPES")
     * @param entry the entry; a list entry that is not an object gives null, which makes an empty channel
     */
    public MiChannel(String type, JSONObject entry) {
        // A null entry is swapped for an empty object, giving channel id 0 and empty strings.
        if (entry == null) {
            entry = new JSONObject();
        }
        this.channelId = entry.optInt("channelId");
        this.subChannel = entry.optString("subChannel");
        // The keys differ in case: the app id is read from "appid" and the key from "appKey"; a
        // renamed server key just yields an empty string.
        this.channelAppId = entry.optString("appid");
        this.channelAppKey = entry.optString("appKey");
    }

    public int getChannelId() {
        return channelId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    public String getChannelAppKey() {
        return channelAppKey;
    }
}
