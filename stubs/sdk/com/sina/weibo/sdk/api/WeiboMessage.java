package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (not served): a post of one object, for older Weibo apps.
 */
public class WeiboMessage {
    public TextObject mediaObject;
}
