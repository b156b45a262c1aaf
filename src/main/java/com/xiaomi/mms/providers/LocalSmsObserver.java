/*
 * Content observer that logs each change notification and asks MergeMmsSmsService to start an SMS
 * import; callbacks run on the Handler passed in.
 */
package com.xiaomi.mms.providers;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public final class LocalSmsObserver extends ContentObserver {

    public LocalSmsObserver(final Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.v("MmsSmsMergeService.XXLL", "LocalSmsObserver    onChange....");
        MergeMmsSmsService.startImportSms();
    }
}
