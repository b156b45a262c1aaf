package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo share SDK (not served): receives the Weibo app's answers.
 */
public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
