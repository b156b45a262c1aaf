package com.xiaomi.channel.share;

import android.content.Context;
import android.content.Intent;

public class MiliaoShareChecker {
    static final String CHANNEL_PACKAGE = "com.xiaomi.channel";
    static final String ACTION_SHARE = "com.xiaomi.channel.action.SHARE";

    /**
     * True when the installed channel app has a receiver for shares.
     */
    public static boolean isSupported(Context context) {
        Intent intent = new Intent(ACTION_SHARE).setPackage(CHANNEL_PACKAGE);
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }
}
