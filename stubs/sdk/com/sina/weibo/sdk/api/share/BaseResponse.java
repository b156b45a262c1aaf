package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (not served): the Weibo app's answer to a request.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
