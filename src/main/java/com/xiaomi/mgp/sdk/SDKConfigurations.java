/*
 * Keeps a private copy of the settings map and reads values from it. getLong and getInt trim
 * before parsing, so " 123 " reads as 123. An absent key throws NullPointerException in those two,
 * and text that is not a number throws NumberFormatException.
 */
package com.xiaomi.mgp.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The key/value settings read from the assets file mi_osdk_configs.properties. getString gives
 * null for a key that is absent; "appid" is read both as a long and as an int.
 */
public class SDKConfigurations {
    private final Map<String, String> configs;

    public SDKConfigurations(Map<String, String> configs) {
        this.configs = new HashMap<>(configs);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public long getLong(String key) {
        return Long.parseLong(configs.get(key).trim());
    }

    public int getInt(String key) {
        return Integer.parseInt(configs.get(key).trim());
    }
}
