package com.xiaomi.mmslite.xmsf.account.cloud;

/**
 * The _sign, qs and callback of one login reply, echoed back unchanged on the next login step.
 */
public class MetaLoginData2 {
    public final String sign;
    public final String qs;
    public final String callback;

    public MetaLoginData2(String sign, String qs, String callback) {
        this.sign = sign;
        this.qs = qs;
        this.callback = callback;
    }
}
