package com.xiaomi.accountsdk.account.data;

import android.text.TextUtils;

/**
 * A service token with the security that signs requests made under it. AccountManager holds the
 * pair as one plain string, "authToken,security".
 */
public final class ExtendedAuthToken {
    private static final String SEPARATOR = ",";

    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    /**
     * Null when the string is empty or not of the form "authToken,security".
     */
    public static ExtendedAuthToken parse(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        String[] parts = plain.split(SEPARATOR);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    public String toPlain() {
        return authToken + SEPARATOR + security;
    }
}
