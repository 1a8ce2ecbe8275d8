/*
 * Wraps MiGame's session state. getInstance returns a new, stateless XmToken only while MiToken
 * has an instance, and reset hands off to MiToken.reset(). The tourist flag is read from MiGame's
 * preferences and is false when unset.
 */
package com.peldadex.sdk.utils;

import com.xiaomi.mgp.sdk.plugins.login.MiToken;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

/**
 * The stored login, as MiGame keeps it: null when there is no stored session token (MiToken).
 */
public class XmToken {

	private XmToken() {
	}

	public static XmToken getInstance() {
		return MiToken.getInstance() == null ? null : new XmToken();
	}

	public static void reset() {
		MiToken.reset();
	}

	public boolean isTouristAccount() {
		return SharedPreferencesUtil.getInstance().getBoolean("isVisitor", false);
	}
}
