package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Weibo share SDK (not served): posts one text.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    void toBundle(Bundle bundle) {
        bundle.putString("_weibo_message_text", message.mediaObject.text);
    }
}
