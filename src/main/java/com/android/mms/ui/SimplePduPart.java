package com.android.mms.ui;

import android.net.Uri;

/**
 * One stored part of an MMS, read from its data uri.
 */
public class SimplePduPart {
    private final Uri mDataUri;

    SimplePduPart(Uri dataUri) {
        mDataUri = dataUri;
    }

    public Uri getDataUri() {
        return mDataUri;
    }
}
