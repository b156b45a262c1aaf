/*
 * Performs the settings-provider writes for a batch of counter entries off the calling thread,
 * with one upsert per entry in list order.
 */
package com.xiaomi.mms.privatemms;

import android.content.Context;

import java.util.ArrayList;

final class CounterFlushThread extends Thread {
    final ArrayList entries;
    final Context context;

    CounterFlushThread(ArrayList entries, Context context) {
        this.entries = entries;
        this.context = context;
    }

    // Writes each pending counter entry to the settings provider.
    public void run() {
        // The cast expects only CandidateEntry items in the list.
        for (CandidateEntry entry : (ArrayList<CandidateEntry>) entries) {
            CounterStore.upsertCount(context, entry.key, entry.searchKey, entry.index, entry.count);
        }
    }
}
