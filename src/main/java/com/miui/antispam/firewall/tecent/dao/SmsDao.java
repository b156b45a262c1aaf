package com.miui.antispam.firewall.tecent.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.mms.providers.SmsProviderContract;

import tmsdk.common.module.aresengine.ISmsDao;
import tmsdk.common.module.aresengine.SmsEntity;

/**
 * Keeps the SMS the filter engine intercepts in the message store's inbox, marked blocked
 * (block_type 2), so they show in the blocked-message log only.
 */
public class SmsDao implements ISmsDao<SmsEntity> {
    private static SmsDao sInstance;
    private final Context mContext;
    private final Uri mUri;

    SmsDao(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    public static synchronized SmsDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmsDao(context, Uri.withAppendedPath(SmsProviderContract.CONTENT_URI, "inbox"));
        }
        return sInstance;
    }

    @Override
    public long insert(SmsEntity entity) {
        ContentValues values = new ContentValues();
        values.put("address", entity.phonenum);
        values.put("body", entity.body);
        if (entity.date > 0) {
            values.put("date", entity.date);
        }
        values.put("read", 0);
        values.put("block_type", 2);
        Uri row = mContext.getContentResolver().insert(mUri, values);
        return row == null ? -1 : Long.parseLong(row.getLastPathSegment());
    }
}
