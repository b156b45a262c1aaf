package com.xiaomi.mmslite.xmsf.account.exception;

import com.xiaomi.mmslite.xmsf.account.cloud.MetaLoginData2;

/**
 * The password was right, and the server asks for the verification code sent to the user's phone:
 * the second step carries this meta login data and step-one token.
 */
public class NeedVerificationException extends Exception {
    private final MetaLoginData2 metaLoginData;
    private final String step1Token;
    private final String userId;

    public NeedVerificationException(MetaLoginData2 metaLoginData, String step1Token) {
        this(metaLoginData, step1Token, null);
    }

    public NeedVerificationException(MetaLoginData2 metaLoginData, String step1Token, String userId) {
        super("verification code required");
        this.metaLoginData = metaLoginData;
        this.step1Token = step1Token;
        this.userId = userId;
    }

    public MetaLoginData2 getMetaLoginData() {
        return metaLoginData;
    }

    public String getStep1Token() {
        return step1Token;
    }
}
