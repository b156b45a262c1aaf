/*
 * Content observer that logs each change notification and asks MergeMmsSmsService to start an MMS
 * import; callbacks run on the Handler passed in.
 */
package com.xiaomi.mms.providers;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public final class LocalMmsObserver extends ContentObserver {

    public LocalMmsObserver(final Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.v("MmsSmsMergeService.XXLL", "LocalMmsObserver  onChange....");
        MergeMmsSmsService.startImportMms();
    }
}
