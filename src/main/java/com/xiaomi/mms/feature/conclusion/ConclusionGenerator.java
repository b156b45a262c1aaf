/*
 * Feeds every message of one calendar year, read from the MMS/SMS database oldest first, through
 * each filter in this list, so filters must be added before doParse. Progress is the number of
 * rows visited against the cursor's row count, and it is pushed to the observer after each row.
 */
package com.xiaomi.mms.feature.conclusion;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.xiaomi.mms.providers.MmsSmsDatabaseHelper;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;

import app.util.IoUtils;

public class ConclusionGenerator extends ArrayList<MessageFilter> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ConclusionGenerator.class.getSimpleName();
    private int mMsgCount = 0;
    private int mMsgCurrent = 0;
    private ProgressListener mObserver;

    public ConclusionGenerator(ProgressListener observer) {
        mObserver = observer;
    }

    public int getProgress() {
        // Example: 250 of 1000 rows gives 25; with zero rows it reports 100 instead of dividing by
        // zero.
        return mMsgCount == 0 ? 100 : mMsgCurrent * 100 / mMsgCount;
    }

    public boolean doParse(Context context) {
        Cursor cursor = null;
        try {
            cursor = queryMessages(context);
            if (cursor == null) {
                LogHelper.warn(TAG, "Failed to get data.");
                return false;
            }

            mMsgCount = cursor.getCount();
            mMsgCurrent = 0;

            // One SmsRow is reused for every row, so a filter that keeps a message must copy it
            // with the SmsRow copy constructor.
            SmsRow sms = new SmsRow();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                sms.setCursor(cursor);
                for (MessageFilter f : this) {
                    // Return values are ignored, because each filter records its own results.
                    f.accept(sms);
                }
                ++mMsgCurrent;
                if (mObserver != null) {
                    mObserver.update(mMsgCount, mMsgCurrent);
                }
            }
            return true;
        } catch (SQLiteException e) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        // Reached only when SQLiteException is thrown; the finally block still closes the cursor.
        return false;
    }

    private Cursor queryMessages(Context context) {
        // SmsRow.getYearQuery limits rows to the start of this year through the start of the next.
        int year = 2014;
        MmsSmsDatabaseHelper helper = MmsSmsDatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SmsRow.getYearQuery(year), null);
        return cursor;
    }
}
