/*
 * Static, shared heartbeat fields; sUA is read once at class load, and sUniqueID stays null until
 * assigned.
 */
package com.xiaomi.mgp.sdk.plugins.protection.hb;

/**
 * The device fields of the heartbeat: the user agent (ua) and the per-install id (di), which
 * HbAlCallback fills from MiGameVisitorID.
 */
public class ClientUtils {

    public static String sUA = System.getProperty("http.agent");

    public static String sUniqueID;
}
