package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;

import mifx.miui.provider.WhitelistProvider;

/**
 * The whitelist, for the filter engine.
 */
public final class WhiteListDao extends NumberListDao {
    private static WhiteListDao sInstance;

    private WhiteListDao(Context context) {
        super(context, WhitelistProvider.CONTENT_URI);
    }

    public static synchronized WhiteListDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WhiteListDao(context);
        }
        return sInstance;
    }
}
