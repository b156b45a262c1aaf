package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo share SDK (not served): sharing is not possible here.
 */
public class WeiboShareException extends Exception {
    public WeiboShareException(String message) {
        super(message);
    }
}
