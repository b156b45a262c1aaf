package com.xiaomi.mmslite.xmsf.account.exception;

import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;

/**
 * The server refused the password, pass token or captcha; the retry must carry the fresh meta
 * login data, and the captcha when one is asked for.
 */
public class InvalidCredentialException extends Exception {
    private final MetaLoginData2 metaLoginData;
    private final String captchaUrl;

    public InvalidCredentialException(MetaLoginData2 metaLoginData, String captchaUrl) {
        super("invalid credential");
        this.metaLoginData = metaLoginData;
        this.captchaUrl = captchaUrl;
    }

    public MetaLoginData2 getMetaLoginData() {
        return metaLoginData;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
