/*
 * Holder grouping a network call's response code, result value, error code and any exception into
 * one return object.
 */
package com.xiaomi.mms.gray.utils;

public class NetworkResult {
    public int responseCode;

    public int result;

    public int errorCode;
    public Exception exception;

    public NetworkResult(int responseCode, int result, int errorCode, Exception e) {
        this.responseCode = responseCode;
        this.result = result;
        this.errorCode = errorCode;
        this.exception = e;
    }
}
