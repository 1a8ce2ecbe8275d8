/*
 * Static factories that start an event of one kind and chain put calls to add values. Each richer
 * overload builds on a simpler one, so keys accumulate: createOrder(pid, result, code, orderId,
 * channelId) gives result, orderId, code and channelId.
 */
package com.peldadex.sdk.bean;

/**
 * Builds the analytics events. result: 0 success, 1 failure, 2 cancel.
 */
public class BeanFactory {

	public static TrackEvent createClick(String pid) {
		return new TrackEvent("click", pid);
	}

	/**
	 * Here value is stored as a string; in the int overload it is a number, so readers see "5" or
	 * 5.
	 */
	public static TrackEvent createClick(String pid, String value) {
		return createClick(pid).put("value", value);
	}

	public static TrackEvent createClick(String pid, int value) {
		return createClick(pid).put("value", value);
	}

	public static TrackEvent createExpose(String pid) {
		return new TrackEvent("expose", pid);
	}

	public static TrackEvent createExpose(String pid, int value) {
		return createExpose(pid).put("value", value);
	}

	public static TrackEvent createView(String pid) {
		return new TrackEvent("view", pid);
	}

	public static TrackEvent createLogin(String pid) {
		return new TrackEvent("login", pid);
	}

	public static TrackEvent createLogin(String pid, int channelId) {
		return createLogin(pid).put("channelId", channelId);
	}

	/**
	 * Example: createLogin("165.1.2.3.4", 0, 200, 7) gives a login event with channelId 7, result
	 * 0 and code 200.
	 */
	public static TrackEvent createLogin(String pid, int result, int code, int channelId) {
		return createLogin(pid, channelId).put("result", result).put("code", code);
	}

	/**
	 * A null account never creates the key, so the event simply lacks it.
	 */
	public static TrackEvent createLogin(String pid, int result, String account, int channelId, int loginType) {
		return createLogin(pid, channelId).put("result", result).put("account", account)
				.put("loginType", loginType);
	}

	public static TrackEvent createOrder(String pid) {
		return new TrackEvent("order", pid);
	}

	public static TrackEvent createOrder(String pid, int channelId) {
		return createOrder(pid).put("channelId", channelId);
	}

	public static TrackEvent createOrder(String pid, int result, String orderId) {
		return createOrder(pid).put("result", result).put("orderId", orderId);
	}

	public static TrackEvent createOrder(String pid, int result, int code, String orderId) {
		return createOrder(pid, result, orderId).put("code", code);
	}

	public static TrackEvent createOrder(String pid, int result, int code, String orderId, int channelId) {
		return createOrder(pid, result, code, orderId).put("channelId", channelId);
	}
}
