/*
 * Parses a server reply with opt getters. A missing state becomes 0 and missing strings become
 * empty, so a reply without an order gives getOrder() "" and not null.
 */
package com.peldadex.sdk.bean;

import org.json.JSONObject;

/**
 * The server's answer to an order request: state 1 is an order, 9 an invalid login token.
 */
public class UOrder {
	private int state;
	private String order;
	private String extension;
	private String channelSDKExtension;

	public UOrder(JSONObject json) {
		this.state = json.optInt("state");
		this.order = json.optString("order");
		this.extension = json.optString("extension");
		this.channelSDKExtension = json.optString("channelSDKExtension");
	}

	public int getState() {
		return state;
	}

	public String getOrder() {
		return order;
	}

	public String getExtension() {
		return extension;
	}

	public String getChannelSDKExtension() {
		return channelSDKExtension;
	}
}
