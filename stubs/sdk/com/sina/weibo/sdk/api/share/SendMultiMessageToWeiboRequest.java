package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo share SDK (not served): posts a text with a picture.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    void toBundle(Bundle bundle) {
        if (multiMessage.textObject != null) {
            bundle.putString("_weibo_message_text", multiMessage.textObject.text);
        }
        if (multiMessage.imageObject != null) {
            bundle.putByteArray("_weibo_message_image", multiMessage.imageObject.imageData);
        }
    }
}
