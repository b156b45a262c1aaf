package com.xiaomi.mms.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.cloudservice.util.CloudPreferences;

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

    /** The matcher's code for the URI; an unknown URI is refused. */
    static int match(UriMatcher matcher, Uri uri) {
        int match = matcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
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

    /**
     * Drops the values that are null, so that the target table's defaults apply to them instead
     * of a null it may not take.
     */
    public static void prepareValues(ContentValues values) {
        for (String key : new ArrayList<String>(values.keySet())) {
            if (values.get(key) == null) {
                values.remove(key);
            }
        }
    }

    /** The Xiaomi account that the store's new messages belong to, or null. */
    static volatile String sAccountName;

    static void setAccountName(String name) {
        sAccountName = name;
    }

    /** Forgets where the cloud sync stopped, so that the next sync starts over. */
    static void clearAccountFlags(Context context) {
        CloudPreferences.getCloudPreferences(context).edit().remove("mms_sms_watermark_pref").commit();
    }

    /** Forgets the SIM cards bound to the account. */
    static void clearAccountData(Context context) {
        CloudPreferences.getCloudPreferences(context).edit().remove("account").remove("ticket0")
                .remove("ticket1").remove("bindId0").remove("bindId1").commit();
    }

    /** Drops the SIM cards the store learnt from the account's cloud. */
    static void clearAccountCache(Context context) {
        MmsSmsDatabaseHelper.getInstance(context).getWritableDatabase().delete("sim_cards", null, null);
    }

    public static void notifyChange(Context context, String authority) {
        context.getContentResolver().notifyChange(Uri.parse("content://" + authority), null, false);
    }
}
