/*
 * A fixed pair of channel id and bind status; the constructor takes any int, and
 * UserAcquireAdapter treats every value but 1 as unbound.
 */
package com.xiaomi.mgp.sdk.model;

/**
 * One channel row of the link-account list and whether the user has already bound it.
 */
public class UserAcquireModel {
    public static final int STATUS_NOT_BIND = 0;
    public static final int STATUS_HAS_BIND = 1;

    private int channelId;
    private int status;

    public UserAcquireModel(int channelId, int status) {
        this.channelId = channelId;
        this.status = status;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getStatus() {
        return status;
    }
}
