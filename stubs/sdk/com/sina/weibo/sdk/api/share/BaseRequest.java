package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/**
 * Stand-in for the Weibo share SDK (not served): a request handed to the Weibo app.
 */
public abstract class BaseRequest {
    public String transaction;

    abstract void toBundle(Bundle bundle);
}
