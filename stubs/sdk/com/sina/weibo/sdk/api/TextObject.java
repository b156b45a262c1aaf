package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK (not served): the text of a post.
 */
public class TextObject {
    public String text;
}
