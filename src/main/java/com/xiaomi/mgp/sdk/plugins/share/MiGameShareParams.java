package com.xiaomi.mgp.sdk.plugins.share;

/**
 * What the game shares; ShareProxy hands it unchanged to the channel's share plugin.
 */
public class MiGameShareParams {
}
