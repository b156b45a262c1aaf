package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;

import mifx.miui.provider.Blacklist;

/**
 * The blacklist, for the filter engine.
 */
public final class BlackListDao extends NumberListDao {
    private static BlackListDao sInstance;

    private BlackListDao(Context context) {
        super(context, Blacklist.CONTENT_URI);
    }

    public static synchronized BlackListDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BlackListDao(context);
        }
        return sInstance;
    }
}
