/*
 * Reports which user methods this plugin offers and turns the current PeldaDex tourist into a
 * MiGame visitor login. generateVisitor reads both the tourist type and the token from
 * PeldaDexSDK, so a tourist login must already have produced a UToken; otherwise getUserID() has
 * no token to read.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.utils.tourist.TouristType;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.constants.Constants;

/**
 * The user plugin: MiGame, which logs in ("login") and keeps a PeldaDex tourist as its visitor
 * ("generateVisitor").
 */
public class PeldaDexUser {
	private static PeldaDexUser instance;

	private PeldaDexUser() {
	}

	public static PeldaDexUser getInstance() {
		if (instance == null) {
			instance = new PeldaDexUser();
		}
		return instance;
	}

	public boolean isSupport(String methodName) {
		// Matching is case-sensitive, and a null name gives false.
		return "login".equals(methodName) || "generateVisitor".equals(methodName);
	}

	/**
	 * The tourist just logged in becomes MiGame's visitor (100, or 101 for a device tourist), with
	 * its user id as the game's user id.
	 */
	public void generateVisitor() {
		int channel = PeldaDexSDK.getInstance().getTouristType() == TouristType.DEVICE
				? Constants.USER_DEVICE_VISITOR : Constants.USER_VISITOR;
		MiGamePlatform.getInstance().loginVisitor(PeldaDexSDK.getInstance().getContext(), channel,
				PeldaDexSDK.getInstance().getUToken().getUserID());
	}
}
