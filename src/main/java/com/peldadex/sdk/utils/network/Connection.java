/*
 * Performs one blocking request and reduces every outcome to a RequestResult without letting an
 * exception escape. Non-200 codes and exceptions both become FAILED with null content, and the
 * connection is disconnected in every case.
 */
package com.peldadex.sdk.utils.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET of a PeldaDex server URL (parameters in the query string), synchronous on the calling
 * thread: OK with the body for HTTP 200, FAILED otherwise.
 */
public class Connection {
	/**
	 * In milliseconds, applied to both connecting and reading: 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;
	private String url;

	public Connection(String url) {
		this.url = url;
	}

	public RequestResult execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any code other than 200, including other 2xx codes, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new RequestResult(NetworkSuccessStatus.FAILED, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return new RequestResult(NetworkSuccessStatus.OK, out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("PeldaDexSDK", "request failed: " + url, e);
			return new RequestResult(NetworkSuccessStatus.FAILED, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
