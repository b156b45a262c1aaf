package mifx.miui.provider.yellowpage.cloud;

import android.content.Context;

import mifx.miui.provider.yellowpage.request.JsonRequest;

/**
 * A request for the cloud data; a signed one carries the account's service token cookie.
 */
public class CloudRequest extends JsonRequest {
    public CloudRequest(Context context, String url) {
        super(context, url);
    }

    public CloudRequest setCacheable(boolean cacheable) {
        setCacheEnabled(cacheable);
        return this;
    }

    public CloudRequest setSigned(boolean signed) {
        useCookie = signed;
        return this;
    }
}
