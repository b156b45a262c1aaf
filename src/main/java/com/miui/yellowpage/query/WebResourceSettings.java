/*
 * Tracks web-resource state: whether a phone number still awaits a lookup, and the last update
 * time kept in ChannelPrefs.
 */
package com.miui.yellowpage.query;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;

import mifx.miui.provider.yellowpage.NumberQueries;
import mifx.miui.provider.yellowpage.YellowPageHelper;

public class WebResourceSettings {
    /**
     * Starts as true, so an empty number, or one for which findSitePhone returns a result, counts
     * as pending. Otherwise the number is pending only if the number-queries provider has a row
     * for it with query_status 1. A null cursor means not pending.
     */
    public static boolean isPendingNumber(Context context, String number) {
        boolean result = true;
        if(!TextUtils.isEmpty(number) && YellowPageHelper.findSitePhone(context, number, false) == null) {
            Cursor cursor = context.getContentResolver().query(NumberQueries.CONTENT_URI, null, "query_status = ? AND number = ?", new String[]{String.valueOf(1), number}, null);
            if(cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } finally {
                    cursor.close();
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Defaults to 0 when never set.
     */
    public static long getLastUpdateTime(Context context) {
        return ChannelPrefs.getLong(context, "pref_web_resource_last_update_time", 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        ChannelPrefs.putLong(context, "pref_web_resource_last_update_time", time);
    }
}
