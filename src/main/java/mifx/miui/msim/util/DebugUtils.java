/*
 * Debug helpers for the multi-SIM code. getSlotPair turns a stored 1-based preference choice into
 * a pair of integers read from a string-array resource, and does so only while
 * CommonConfig.verbose is set. The other methods write build properties, integer cursor columns
 * and intent extras to the log. The static simArrayIds table is filled once at class load and
 * decides which preference keys getSlotPair can resolve.
 */
package mifx.miui.msim.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.miui.mmslite.R;
import com.xiaomi.common.library.CommonConfig;
import app.context.AppContext;
import com.xiaomi.mms.mx.prefs.PreferenceUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DebugUtils {

    private static String LOG_TAG = "MsimDebugUtils";
    /**
     * Maps a preference key to the string-array resource whose entries are "a,b" integer pairs; a
     * key not listed here makes getSlotPair return null.
     */
    private static HashMap<String, Integer> simArrayIds = new HashMap<String, Integer>();
    static {
        simArrayIds.put("put_call_action_index",
                R.array.put_call_action);
        simArrayIds.put("sync_calllog_slot_index",
                R.array.calllog_sim_id);
        simArrayIds.put("sync_sms_slot_index",
                R.array.sms_sim_id);
        simArrayIds.put("sms_receive_slot_index",
                R.array.sms_receive_action);
        simArrayIds.put("phone_sim_operator",
                R.array.phone_sim_operator);
    }

    /**
     * Splits on commas and converts the first two parts, so "3,7" gives {3, 7} and any third part
     * is ignored. A single part throws ArrayIndexOutOfBoundsException, and a non-integer part such
     * as " 7" (leading space) throws NumberFormatException.
     */
    private static int[] parseIntPair(String str) {
        String[] strList = str.split(",");
        int[] parseInt = new int[] {
                Integer.valueOf((strList[0])), Integer.valueOf((strList[1])) };
        return parseInt;
    }

    private static int readPrefInt(Context context, String key) {
        // -1 is returned when the key has never been stored, which getSlotPair turns into a
        // negative index.
        return PreferenceUtils2.getPreferences(context).getInt(key, -1);
    }

    /**
     * Returns null unless verbose logging is on, the key is in simArrayIds and the stored choice
     * is at least 1. AppContext must already hold the application context before this is called. A
     * stored choice larger than the array length throws instead of returning null.
     */
    public static Pair<Integer, Integer> getSlotPair(String preferenceGroupKey) {
        Pair<Integer, Integer> ret = null;
        if (CommonConfig.verbose) {
            Context appCtx = AppContext.getAppContext().getApplicationContext();
            // The preference is 1-based: a stored 2 selects entry index 1, and if that entry is
            // "0,1" the result is Pair(0, 1). Both a stored 0 and a missing key (-1 - 1 = -2) fail
            // the check below.
            int slotIndex = readPrefInt(appCtx, preferenceGroupKey) - 1;
            Integer arrayId = simArrayIds.get(preferenceGroupKey);
            if (slotIndex >= 0 && arrayId != null) {
                String[] strList = appCtx.getResources().getStringArray(
                        arrayId);
                int[] str = parseIntPair(strList[slotIndex]);
                ret = Pair.create(str[0], str[1]);
                Log.i(LOG_TAG, "ret first : " + ret.first + " second : "
                        + ret.second);
            }
        }
        return ret;

    }

    /**
     * Writes each Build and Build.VERSION property as a separate info line; it reads nothing else
     * and returns nothing.
     */
    public static void logBuildInfo() {
        Log.i(LOG_TAG, "-------------------------android.os.Build.ID = "
                + android.os.Build.ID);
        Log.i(LOG_TAG, "-------------------------android.os.Build.DISPLAY = "
                + android.os.Build.DISPLAY);
        Log.i(LOG_TAG, "-------------------------android.os.Build.PRODUCT = "
                + android.os.Build.PRODUCT);
        Log.i(LOG_TAG, "-------------------------android.os.Build.DEVICE = "
                + android.os.Build.DEVICE);
        Log.i(LOG_TAG, "-------------------------android.os.Build.BOARD = "
                + android.os.Build.BOARD);
        Log.i(LOG_TAG, "-------------------------android.os.Build.CPU_ABI = "
                + android.os.Build.CPU_ABI);
        Log.i(LOG_TAG, "-------------------------android.os.Build.CPU_ABI2 = "
                + android.os.Build.CPU_ABI2);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.MANUFACTURER = "
                        + android.os.Build.MANUFACTURER);
        Log.i(LOG_TAG, "-------------------------android.os.Build.BRAND = "
                + android.os.Build.BRAND);
        Log.i(LOG_TAG, "-------------------------android.os.Build.MODEL = "
                + android.os.Build.MODEL);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.BOOTLOADER = "
                        + android.os.Build.BOOTLOADER);
        Log.i(LOG_TAG, "-------------------------android.os.Build.HARDWARE = "
                + android.os.Build.HARDWARE);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.VERSION.INCREMENTAL = "
                        + android.os.Build.VERSION.INCREMENTAL);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.VERSION.RELEASE = "
                        + android.os.Build.VERSION.RELEASE);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.VERSION.SDK_INT = "
                        + android.os.Build.VERSION.SDK_INT);
        Log.i(LOG_TAG,
                "-------------------------android.os.Build.VERSION.CODENAME = "
                        + android.os.Build.VERSION.CODENAME);
    }

    static final String[] mmsFlagNames = new String[] { "enableGSMMMS",
            "enableMMS", "enableSLOT1MMS", "enableSLOT2MMS", "enableSUBGSMMMS" };

    /**
     * Reads only the row the cursor is currently on, so the caller must position it first; the
     * cursor is neither moved nor closed here. A null cursor gives null, while a cursor with no
     * integer columns gives an empty map.
     */
    public static Map<String, Object> cursorToIntMap(Cursor cursor) {
        Map<String, Object> ret = null;
        if (cursor == null) {
            return ret;
        }

        ret = new HashMap<String, Object>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            // Columns holding strings, floats, blobs or null are skipped. getInt keeps only the
            // low 32 bits of a long value, and a later column with the same name replaces an
            // earlier one.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                Log.i(LOG_TAG, " column name : " + cursor.getColumnName(i)
                        + " value : " + cursor.getInt(i));
                ret.put(cursor.getColumnName(i), cursor.getInt(i));
            }
        }
        return ret;

    }

    /**
     * Does nothing for a null intent or one without extras; otherwise logs each extra key with its
     * value's string form.
     */
    public static void logSmsIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Log.i(LOG_TAG, "sms receiver intent: key : " + key + " value : "
                    + bundle.get(key));
        }
    }
}
