/*
 * Starts MergeMmsSmsService each time an observed content change is reported, marking the start as
 * a database change.
 */
package com.xiaomi.mms.providers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.android.mms.MmsApp;

public final class MiSmsChangeObserver extends ContentObserver{

    public MiSmsChangeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.v("MmsSmsMergeService.XXLL", "MiSmsObserver   onChange...");

        //启动service
        Context context = MmsApp.getApplication();
        Intent intent = new Intent(context, MergeMmsSmsService.class);
        // Lets the service tell this start apart from other starts.
        intent.putExtra("is_mi_db_change", true);
        context.startService(intent);

    }
}
