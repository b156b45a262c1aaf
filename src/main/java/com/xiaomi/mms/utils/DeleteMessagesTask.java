package com.xiaomi.mms.utils;

import android.content.Context;
import android.net.Uri;

import app.util.MessageInfo;

import java.util.List;

/**
 * Deletes, off the caller's thread, the system store's copies of the messages listed at call time.
 */
final class DeleteMessagesTask implements Runnable {
    final Context context;
    final Uri uri;
    final String where;
    final String[] selectionArgs;
    final List<MessageInfo> infos;

    DeleteMessagesTask(Context context, Uri uri, String where, String[] selectionArgs, List<MessageInfo> infos) {
        this.context = context;
        this.uri = uri;
        this.where = where;
        this.selectionArgs = selectionArgs;
        this.infos = infos;
    }

    @Override
    public void run() {
        MmsImportToLocalUtils.deleteMessagesBatch(context, uri, where, selectionArgs, infos);
    }
}
