package com.miui.antispam.firewall.tecent.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import mifx.miui.provider.FilterDataUris;
import tmsdk.common.module.aresengine.IKeyWordDao;

/**
 * The filter keywords, for the filter engine; read once and kept until reset.
 */
public final class KeyWordDao implements IKeyWordDao {
    private static KeyWordDao sInstance;
    private final Context mContext;
    private ArrayList<String> mKeywords;

    private KeyWordDao(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized KeyWordDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeyWordDao(context);
        }
        return sInstance;
    }

    @Override
    public synchronized boolean contains(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (mKeywords == null) {
            mKeywords = new ArrayList<String>();
            Cursor cursor = mContext.getContentResolver().query(FilterDataUris.CONTENT_URI,
                    new String[]{"data"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String keyword = cursor.getString(0);
                if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
                    mKeywords.add(keyword.trim());
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String keyword : mKeywords) {
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the keywords read, after the list changed. */
    public synchronized void reset() {
        mKeywords = null;
    }
}
