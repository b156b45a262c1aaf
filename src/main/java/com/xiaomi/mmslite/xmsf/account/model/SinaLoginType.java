/*
 * Supplies the constant account type and intent extra key names for the one login kind that
 * ThirdPartyLogin.forName recognizes; each getter returns the same string on every call.
 */
package com.xiaomi.mmslite.xmsf.account.model;

class SinaLoginType extends ThirdPartyLogin {
    SinaLoginType() {
    }

    @Override
    public String getAccountType() {
        return "SINA_WEIBO_MIUI";
    }

    @Override
    public String getAccessTokenKey() {
        return "extra_sina_weibo_access_token";
    }

    @Override
    public String getUserIdKey() {
        return "extra_sina_weibo_user_id";
    }

    @Override
    public String getUserNameKey() {
        return "extra_sina_weibo_user_name";
    }
}
