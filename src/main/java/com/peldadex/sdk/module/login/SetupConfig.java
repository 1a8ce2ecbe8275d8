/*
 * Holds the login settings that a Builder collects. The two app values are fixed in the Builder's
 * constructor; the channel, its id and key, and the debug flag come through chained setters.
 * create() copies them into a SetupConfig whose fields never change. A value no setter touched
 * keeps the Java default: 0 for the channel, null for its id and key, false for debug.
 */
package com.peldadex.sdk.module.login;

/**
 * The settings LoginModule.init starts with: the game's app id and key, and the auth channel
 * (23001 NetEase, 23002 ShanYan, other: SMS code) with that channel's app id and key.
 */
public class SetupConfig {
    private final String appId;
    private final String appKey;
    private final int oauthChannel;
    private final String oauthAppId;
    private final String oauthAppKey;
    private final boolean debugEnable;

    /**
     * Private, so a SetupConfig comes only from Builder.create(). It copies the builder's values
     * once, so setting the builder again later does not change configs already created.
     */
    private SetupConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.oauthChannel = builder.oauthChannel;
        this.oauthAppId = builder.oauthAppId;
        this.oauthAppKey = builder.oauthAppKey;
        this.debugEnable = builder.debugEnable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOauthChannel() {
        return oauthChannel;
    }

    public String getOauthAppId() {
        return oauthAppId;
    }

    public String getOauthAppKey() {
        return oauthAppKey;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public static class Builder {
        private final String appId;
        private final String appKey;
        private int oauthChannel;
        private String oauthAppId;
        private String oauthAppKey;
        private boolean debugEnable;

        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /**
         * Each setter returns the builder so calls can be chained before create().
         */
        public Builder setOauthChannel(int oauthChannel) {
            this.oauthChannel = oauthChannel;
            return this;
        }

        public Builder setOauthAppId(String oauthAppId) {
            this.oauthAppId = oauthAppId;
            return this;
        }

        public Builder setOauthAppKey(String oauthAppKey) {
            this.oauthAppKey = oauthAppKey;
            return this;
        }

        public Builder setDebugEnable(boolean debugEnable) {
            this.debugEnable = debugEnable;
            return this;
        }

        public SetupConfig create() {
            return new SetupConfig(this);
        }
    }
}
