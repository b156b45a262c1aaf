package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import tmsdk.common.module.aresengine.AbsSysDao;

/**
 * The system data the filter engine asks for: whether a number belongs to a contact.
 */
public final class SysDao extends AbsSysDao {
    private static SysDao sInstance;
    private final Context mContext;

    private SysDao(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SysDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SysDao(context);
        }
        return sInstance;
    }

    @Override
    public boolean isContact(String phonenum) {
        if (TextUtils.isEmpty(phonenum)) {
            return false;
        }
        Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phonenum)),
                new String[]{"_id"}, null, null, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
