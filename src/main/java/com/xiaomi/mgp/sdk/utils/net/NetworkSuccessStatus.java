/*
 * REQUEST_ERROR is also the default before any request runs.
 */
package com.xiaomi.mgp.sdk.utils.net;

/**
 * Transport outcome of a request: OK when the server answered with a readable envelope.
 */
public enum NetworkSuccessStatus {
    OK,
    REQUEST_ERROR,
    NETWORK_ERROR,
    DATA_ERROR
}
