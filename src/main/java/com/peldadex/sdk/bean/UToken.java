/*
 * Holds one login's ids and token, filled once by a constructor and read through getters. The
 * three constructors differ in which fields they fill.
 */
package com.peldadex.sdk.bean;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import org.json.JSONObject;

/**
 * A login result. UToken(code) is a failure carrying only its code; a success comes from the
 * tourist login reply or from a MiGame user.
 */
public class UToken {
	private int code;
	private boolean suc;
	private String userID;
	private String sdkUserID;
	private String token;
	private String dataCenter;
	private boolean touristAccount;

	/**
	 * Only code is set: suc and touristAccount stay false, and every string stays null.
	 */
	public UToken(int code) {
		this.code = code;
	}

	/**
	 * Missing keys give false or empty strings; the tourist flag is read from the key "tourist".
	 */
	public UToken(JSONObject json) {
		this.code = json.optInt("code");
		this.suc = json.optBoolean("suc");
		this.userID = json.optString("userID");
		this.sdkUserID = json.optString("sdkUserID");
		this.token = json.optString("token");
		this.dataCenter = json.optString("dataCenter");
		this.touristAccount = json.optBoolean("tourist");
	}

	/**
	 * sdkUserID is the game's user id for the account (the tourist's id once a tourist is linked).
	 */
	public UToken(MiGameUser user, String sdkUserID) {
		// dataCenter is never set here, so it stays null for MiGame users. touristAccount follows
		// Constants.isVisitor on the channel id.
		this.code = user.getCode();
		this.suc = user.isSuc();
		this.userID = String.valueOf(user.getUserId());
		this.sdkUserID = sdkUserID;
		this.token = user.getToken();
		this.touristAccount = Constants.isVisitor(user.getChannelId());
	}

	public int getCode() {
		return code;
	}

	public boolean isSuc() {
		return suc;
	}

	public String getUserID() {
		return userID;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getToken() {
		return token;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public boolean isTouristAccount() {
		return touristAccount;
	}
}
