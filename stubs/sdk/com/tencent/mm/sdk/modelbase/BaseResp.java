package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (not served): the WeChat app's answer to a request.
 */
public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        private ErrCode() {
        }
    }
}
