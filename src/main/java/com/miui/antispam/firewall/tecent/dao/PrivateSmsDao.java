package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;

import mifx.miui.provider.PrivacyMessages;

/**
 * Keeps intercepted SMS of private numbers among the private messages.
 */
public final class PrivateSmsDao extends SmsDao {
    private static PrivateSmsDao sInstance;

    private PrivateSmsDao(Context context) {
        super(context, PrivacyMessages.CONTENT_URI);
    }

    public static synchronized PrivateSmsDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrivateSmsDao(context);
        }
        return sInstance;
    }
}
