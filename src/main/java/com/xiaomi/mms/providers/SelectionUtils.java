package com.xiaomi.mms.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Selection, query-parameter and address helpers shared by the app's message providers.
 */
public class SelectionUtils {
    public static final String TAG = "MmsSmsProvider";
    /** The packages whose calls the finance provider answers: this app and the cloud service. */
    public static final String[] ALLOWED_CALLERS = {"com.miui.mmslite", "com.miui.cloudservice"};

    public static String concatenateWhere(String a, String b) {
        return DatabaseUtils.concatenateWhere(a, b);
    }

    public static boolean getBooleanParam(Uri uri, String name, boolean defaultValue) {
        String value = uri.getQueryParameter(name);
        if (value == null) {
            return defaultValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isCallerSyncAdapter(Uri uri) {
        return getBooleanParam(uri, "caller_is_syncadapter", false);
    }

    public static boolean isCheckDuplication(Uri uri) {
        return getBooleanParam(uri, "check_duplication", false);
    }

    /**
     * Drops every char at or below ' ' and upper-cases the rest, so that one address is stored
     * and compared in one form.
     */
    public static String removeSpaceForAddress(String address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c > ' ') {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    /** The non-empty entries of the comma-separated "addresses" value, in order. */
    public static List<String> getAddressList(ContentValues values) {
        List<String> list = new ArrayList<String>();
        String addresses = values.getAsString("addresses");
        if (!TextUtils.isEmpty(addresses)) {
            for (String address : addresses.split(",")) {
                if (!TextUtils.isEmpty(address.trim())) {
                    list.add(address.trim());
                }
            }
        }
        return list;
    }

    public static HashSet<String> extractAddressSet(ContentValues values) {
        return new HashSet<String>(getAddressList(values));
    }

    public static void notifyChange(Context context, String authority) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + authority), null, false);
    }
}
