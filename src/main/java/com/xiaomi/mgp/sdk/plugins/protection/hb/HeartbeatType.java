/*
 * Reordering or inserting constants changes the ordinals that are sent.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

/**
 * The kind of an anti-addiction heartbeat; the ordinal is sent (online 0, playing 1, offline 2).
 */
public enum HeartbeatType {
    online,
    playing,
    offline
}
