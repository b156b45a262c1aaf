package com.miui.yellowpage.providers.yellowpage;

import android.content.Context;
import android.net.Uri;

import mifx.miui.provider.yellowpage.PhoneLookupContract;

class YellowPageNumberHelper {
    /**
     * Unlinks the number from the site it was stored under.
     */
    static void removeNumber(Context context, String number) {
        context.getContentResolver().delete(Uri.withAppendedPath(PhoneLookupContract.CONTENT_URI, number), null, null);
    }
}
