package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Weibo share SDK (not served): the calls an app makes to share through the
 * installed Weibo app.
 */
public interface IWeiboShareAPI {
    boolean checkEnvironment(boolean throwIfMissing) throws WeiboShareException;

    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean sendRequest(BaseRequest request);
}
