/*
 * Abstract source of an account type and intent extra key names for a third-party login. forName
 * returns a SinaLoginType for one exact name and null for any other input, including null.
 */
package com.xiaomi.mmslite.xmsf.account.model;

public abstract class ThirdPartyLogin {
    public abstract String getAccessTokenKey();

    public abstract String getAccountType();

    public abstract String getUserIdKey();

    public abstract String getUserNameKey();

    public static ThirdPartyLogin forName(String name) {
        if ("sina".equals(name)) {
            return new SinaLoginType();
        }
        return null;
    }
}
