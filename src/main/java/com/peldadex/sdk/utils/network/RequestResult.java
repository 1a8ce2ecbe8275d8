/*
 * Pairs a request's status with its body; content is null whenever Connection reports FAILED.
 */
package com.peldadex.sdk.utils.network;

public class RequestResult {
	private NetworkSuccessStatus status;
	private String content;

	public RequestResult(NetworkSuccessStatus status, String content) {
		this.status = status;
		this.content = content;
	}

	public NetworkSuccessStatus getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}
}
