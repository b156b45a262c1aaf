package com.xiaomi.mmslite.xmsf.account.exception;

/**
 * The server asks for the captcha at the given path before it takes the login.
 */
public class NeedCaptchaException extends Exception {
    private final String captchaUrl;

    public NeedCaptchaException(String captchaUrl) {
        super("captcha required");
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
