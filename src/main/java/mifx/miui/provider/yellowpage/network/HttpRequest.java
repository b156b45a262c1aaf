package mifx.miui.provider.yellowpage.network;

import android.content.Context;

import mifx.miui.provider.yellowpage.request.JsonRequest;

public class HttpRequest extends JsonRequest {
    public HttpRequest(Context context, String url) {
        super(context, url);
    }

    public String getContent() {
        return getResponse();
    }
}
