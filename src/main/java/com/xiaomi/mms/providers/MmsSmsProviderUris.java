package com.xiaomi.mms.providers;

import android.net.Uri;

public final class MmsSmsProviderUris implements MmsSmsColumns {

    // Uri for query all conversations
    public static final Uri CONTENT_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/conversations");
    // Uri for query obsolete threads
    public static final Uri OBSOLETE_THREADS_URI = Uri.withAppendedPath(CONTENT_URI, "obsolete");
    
    private static final Uri THREAD_ID_URI = Uri.parse("content://com.xiaomi.mms.providers.MmsSmsProvider/threadID");
    private static final String[] ID_PROJECTION = {"_id"};

    private MmsSmsProviderUris(){
    }
}
