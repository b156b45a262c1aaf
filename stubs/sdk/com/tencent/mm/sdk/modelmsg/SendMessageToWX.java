package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK (not served): sends a message to a chat or the timeline.
 */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public void toBundle(Bundle bundle) {
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_title", message.title);
            bundle.putString("_wxobject_description", message.description);
            bundle.putString("_wxwebpageobject_webpageUrl", message.mediaObject.webpageUrl);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
        }
    }
}
