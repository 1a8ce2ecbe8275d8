/*
 * The two outcomes of a Connection request; FAILED covers both HTTP errors and exceptions.
 */
package com.peldadex.sdk.utils.network;

public enum NetworkSuccessStatus {
	OK,
	FAILED
}
