/*
 * Drains queued log lines into the open log file, flushes it, then reposts itself on ThreadPool to
 * run again after 15000 ms. When logWriter is null it does nothing and does not repost, which ends
 * the cycle after a stop.
 */
package com.xiaomi.common.library.debug;

import android.util.Log;

import com.xiaomi.common.library.ThreadPool;

import java.io.PrintWriter;
import java.util.LinkedList;

final class LogFlushTask implements Runnable {
    @Override
    public void run() {
        boolean continueFlush = true;

        PrintWriter ps = DebugLog.logWriter;
        if (ps != null) {
            try {
                LinkedList<String> logQueue = DebugLog.logQueue;
                if (logQueue != null) {
                    // Holds the queue lock for the whole drain, so writeLog callers wait until
                    // every pending line is written.
                    synchronized (logQueue) {
                        while (!logQueue.isEmpty()) {
                            String log = logQueue.getFirst();
                            logQueue.removeFirst();
                            ps.println(log);
                        }
                    }
                }

                ps.flush();
            } catch (Exception e) {
                continueFlush = false;
            }

            if (continueFlush) {
                ThreadPool.postDelayed(DebugLog.flushTask, 15000);

            } else {
                Log.e("LOG", "Unable to flush file log to disk, now disable it");
                // Any failure while writing or flushing turns file logging off, which queues
                // LogStopTask on the pool.
                DebugLog.configureFileLog(false, false);
            }
        }
    }
}
