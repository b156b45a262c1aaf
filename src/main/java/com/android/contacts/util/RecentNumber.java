/*
 * Keeps, for each contact id, the phone number with the newest stamp seen in a scanned cursor, and
 * uses it to flag rows of a list. rebuild fills the map from one cursor, and isRecentNumber then
 * checks a row of another cursor against it, reading the neighbouring rows and moving back. A
 * single shared instance comes from getInstance.
 */
package com.android.contacts.util;

import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class RecentNumber {
    private static final boolean DBG = false;
    private static final String TAG = "RecentNumber";
    private static RecentNumber mInstance;
    private HashMap<Long, String> mContactIdToNumber = new HashMap<>();

    private RecentNumber() {
    }

    public static synchronized RecentNumber getInstance() {
        if (mInstance == null) {
            mInstance = new RecentNumber();
        }
        return mInstance;
    }

    /**
     * Clears the old map before scanning, so an exception partway through leaves only the entries
     * read up to that point; a null cursor leaves the map untouched.
     */
    public synchronized void rebuild(Cursor cursor) {
        if (cursor != null) {
            long startTime = System.currentTimeMillis();
            this.mContactIdToNumber.clear();
            HashMap<String, Long> numberToStamp = new HashMap<>();
            try {
                // Rewinds before the loop so that the whole cursor is read, wherever its position
                // was left.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(1);
                    String number = cursor.getString(18);
                    long stamp = cursor.getLong(8);
                    if (!(TextUtils.isEmpty(number) || contactId <= 0)) {
                        // Stamps are keyed by contact and number together, keeping the newest
                        // stamp for each pair.
                        String key = contactId + "/" + number;
                        Long previousStamp = numberToStamp.get(key);
                        if (previousStamp == null || stamp > previousStamp.longValue()) {
                            numberToStamp.put(key, Long.valueOf(stamp));
                        }
                        String existingNumber = this.mContactIdToNumber.get(Long.valueOf(contactId));
                        if (existingNumber == null) {
                            this.mContactIdToNumber.put(Long.valueOf(contactId), number);
                        } else if (stamp > numberToStamp.get(contactId + "/" + existingNumber).longValue()) {
                            this.mContactIdToNumber.put(Long.valueOf(contactId), number);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "load recent number cost time " + (endTime - startTime) + "ms");
        }
    }

    /**
     * Returns true only when the row's number strictly matches the stored number for its contact
     * and the row just before or just after belongs to the same contact. For example, rows 0 and 1
     * that both belong to contact 3 give true, while a contact that appears on only one row gives
     * false.
     */
    public boolean isRecentNumber(Cursor cursor, int indexContactId, int indexNumber) {
        if (cursor == null) {
            return false;
        }
        long contactId = cursor.getLong(indexContactId);
        if (contactId <= 0) {
            return false;
        }
        System.currentTimeMillis();
        boolean isRecent = false;
        String number = cursor.getString(indexNumber);
        String baseNumber;
        if (!TextUtils.isEmpty(number) && (baseNumber = this.mContactIdToNumber.get(Long.valueOf(contactId))) != null) {
            isRecent = PhoneNumberUtils.compareStrictly(number, baseNumber);
        }
        if (isRecent) {
            int curIndex = cursor.getPosition();
            boolean isLast = cursor.isLast();
            if (curIndex > 0) {
                isRecent = getContactId(cursor, indexContactId, curIndex - 1) == contactId ? true : !isLast ? getContactId(cursor, indexContactId, curIndex + 1) == contactId : false;
            } else {
                isRecent = !isLast ? getContactId(cursor, indexContactId, curIndex + 1) == contactId : false;
            }
            // Moves back to the caller's row, because reading the neighbouring rows moved the
            // cursor.
            cursor.moveToPosition(curIndex);
        }
        System.currentTimeMillis();
        return isRecent;
    }

    private long getContactId(Cursor cursor, int indexContactId, int position) {
        cursor.moveToPosition(position);
        return cursor.getLong(indexContactId);
    }
}
