package com.android.mms.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.mms.data.MxIdCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The addresses that the app's threads name by recipient id (their canonical addresses), read
 * from the store once and kept.
 */
public class RecipientIdCache {
    private static final Uri CANONICAL_ADDRESSES =
            Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/canonical-addresses");
    private static final HashMap<String, String> sAddresses = new HashMap<String, String>();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The addresses of the ids, separated by spaces, in that order; unknown ids are left out. */
    public static synchronized List<String> getAddresses(String spaceSeparatedIds) {
        List<String> addresses = new ArrayList<String>();
        if (TextUtils.isEmpty(spaceSeparatedIds)) {
            return addresses;
        }
        for (String id : spaceSeparatedIds.trim().split(" +")) {
            if (!sAddresses.containsKey(id)) {
                Cursor c = sContext.getContentResolver().query(CANONICAL_ADDRESSES,
                        new String[]{"address"}, "_id=?", new String[]{id}, null);
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            sAddresses.put(id, c.getString(0));
                        }
                    } finally {
                        c.close();
                    }
                }
            }
            String address = sAddresses.get(id);
            if (!TextUtils.isEmpty(address)) {
                addresses.add(address);
            }
        }
        return addresses;
    }

    /** Keeps the contact's Mi-talk id, as MxIdCache holds ids, under its number. */
    public static void updateMxId(Contact contact) {
        MxIdCache.put(contact.getMxPhoneNumber(), contact.getMxId());
    }
}
