package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat open SDK (not served): a request handed to the WeChat app.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract void toBundle(Bundle bundle);
}
