/*
 * Maps a carrier code (CUCC, CMCC or CTCC) to fixed display text. getTelecom returns the line
 * naming the authenticating carrier, and getProtocol returns the agreement label. Both maps are
 * filled once in static initialisers. Any other code, including null, returns the same placeholder
 * text.
 */
package com.peldadex.sdk.module.login.utils;

import java.util.HashMap;
import java.util.Map;

public class OauthUtils {

    private static Map<String, String> sTelecoms = new HashMap<>();

    static {
        sTelecoms.put("CUCC", "中 国 联 通 提 供 认 证 服 务");
        sTelecoms.put("CMCC", "中 国 移 动 提 供 认 证 服 务");
        sTelecoms.put("CTCC", "中 国 电 信 提 供 认 证 服 务");
    }


    private static Map<String, String> sProtocols = new HashMap<>();

    static {
        sProtocols.put("CUCC", "我同意《中国联通认证服务协议》");
        sProtocols.put("CMCC", "我同意《中国移动认证服务协议》");
        sProtocols.put("CTCC", "我同意《天翼服务及隐私协议》");
    }

    public static String getProtocol(String telecom) {
        if(sProtocols.containsKey(telecom)) {
            return sProtocols.get(telecom);
        }
        return "数 据 暂 未 匹 配";
    }

    public static String getTelecom(String telecom) {
        if (sTelecoms.containsKey(telecom)) {
            return sTelecoms.get(telecom);
        }
        return "数 据 暂 未 匹 配";
    }
}
