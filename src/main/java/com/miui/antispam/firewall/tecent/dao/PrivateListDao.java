package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;

import mifx.miui.provider.PrivateAddresses;

/**
 * The private numbers, for the filter engine.
 */
public final class PrivateListDao extends NumberListDao {
    private static PrivateListDao sInstance;

    private PrivateListDao(Context context) {
        super(context, PrivateAddresses.CONTENT_URI);
    }

    public static synchronized PrivateListDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrivateListDao(context);
        }
        return sInstance;
    }
}
