package com.xiaomi.mms.channel.common.network;

import android.content.Context;

/**
 * Receives traffic and timing figures of the network calls, when one is set in Utils.
 */
public interface StatsReporter {
    void addTraffic(Context context, long bytes);

    void reportTiming(int type, String host, long millis, int size, Context context);

    void reportStatus(int type, String host, boolean failed, Context context);
}
