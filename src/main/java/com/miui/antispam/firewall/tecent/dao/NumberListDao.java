package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import tmsdk.common.module.aresengine.ContactEntity;
import tmsdk.common.module.aresengine.IContactDao;

/**
 * A number list of the firewall store, asked by number (list/number), with the answers cached
 * until reset.
 */
abstract class NumberListDao implements IContactDao<ContactEntity> {
    private final Context mContext;
    private final Uri mUri;
    private final HashMap<String, Boolean> mCache = new HashMap<String, Boolean>();

    NumberListDao(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    @Override
    public synchronized boolean contains(String phonenum) {
        if (TextUtils.isEmpty(phonenum)) {
            return false;
        }
        Boolean known = mCache.get(phonenum);
        if (known == null) {
            Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(mUri, phonenum),
                    null, null, null, null);
            known = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            mCache.put(phonenum, known);
        }
        return known;
    }

    /** Drops the cached answers, after the list changed. */
    public synchronized void reset() {
        mCache.clear();
    }
}
