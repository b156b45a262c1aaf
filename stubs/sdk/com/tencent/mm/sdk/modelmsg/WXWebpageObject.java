package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK (not served): a shared web page.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
